package com.galredor.edu4k.plugin

interface PoseImageRecognitionCallback {
    fun onComplete(from: Int, to: String)
}
