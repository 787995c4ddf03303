/*
 * Callback interface that reports a login flag plus a user info string.
 */
package com.galredor.edu4k.plugin

interface OpenParentMainPageCallback {
    fun onComplete(isLoggedIn: Boolean, userInfo: String)
}
