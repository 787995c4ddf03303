/*
 * Returns the same three string settings as AppSettingsChangedCallback, on request.
 */
package com.galredor.edu4k.plugin

interface GetAppSettingsDataCallback {
    fun onComplete(useMeteredNetwork: String, playBackgroundSound: String, languageKey: String)
}
