package com.galredor.edu4k.plugin

/**
 * All four values arrive as Strings in one call, and none is nullable.
 */
interface GetAppInfoCallback {
    fun onComplete(appVersion: String, appId: String, installId: String, languageKey: String)
}
