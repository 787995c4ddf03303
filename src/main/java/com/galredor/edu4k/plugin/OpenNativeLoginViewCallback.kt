/*
 * Callback interface that reports a login flag together with a user info string.
 */
package com.galredor.edu4k.plugin

interface OpenNativeLoginViewCallback {
    fun onComplete(isLoggedIn: Boolean, userInfo: String)
}
