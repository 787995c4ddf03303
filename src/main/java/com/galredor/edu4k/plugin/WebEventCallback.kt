package com.galredor.edu4k.plugin

interface WebEventCallback {
    fun onComplete(from: String, to: String)
}
