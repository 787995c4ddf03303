/*
 * Callback interface that receives an integer image orientation and a message string.
 */
package com.galredor.edu4k.plugin

interface PoseImageRecognitionCallback {
    fun onComplete(imageOrientation: Int, message: String)
}
