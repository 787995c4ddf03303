package com.galredor.edu4k.plugin

interface RequestAPICallback {
    fun onComplete(requestId: String, method: String, url: String, headers: String, body: String, callbackName: String)
}
