/*
 * Delivers changed app settings as three strings: metered network, background sound, language key.
 */
package com.galredor.edu4k.plugin

interface AppSettingsChangedCallback {
    fun onComplete(useMeteredNetwork: String, playBackgroundSound: String, languageKey: String)
}
