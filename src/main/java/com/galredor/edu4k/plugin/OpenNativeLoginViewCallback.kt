package com.galredor.edu4k.plugin

interface OpenNativeLoginViewCallback {
    fun onComplete(isLogoutOnly: Boolean, args: String)
}
