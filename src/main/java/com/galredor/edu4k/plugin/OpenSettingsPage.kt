/*
 * Callback interface whose single method receives only the isBackground flag.
 */
package com.galredor.edu4k.plugin

interface OpenSettingsPage {
    fun onComplete(isBackground: Boolean)
}
