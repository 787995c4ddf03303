package com.galredor.edu4k.plugin

/**
 * appVerCode arrives as a String; parse it before any numeric comparison.
 */
interface GetAppInfoCallback {
    fun onComplete(appId: String, appName: String, appVerName: String, appVerCode: String)
}
