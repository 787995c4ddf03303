package com.galredor.edu4k.plugin

interface SceneEventCallback {
    fun onComplete(file: String, file1: String)
}
