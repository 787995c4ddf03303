package com.galredor.edu4k.plugin

/**
 * key, value and group arrive together in one call, and none is nullable.
 */
interface GetAppSettingsDataCallback {
    fun onComplete(key: String, value: String, group: String)
}
