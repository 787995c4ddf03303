package com.galredor.edu4k.plugin

interface TextImageRecognitionCallback {
    fun onComplete(from: Int, to: String)
}
