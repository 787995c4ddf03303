/*
 * Returns a status flag, an image orientation Int and a message string together.
 */
package com.galredor.edu4k.plugin

interface FaceImageAnalysisCallback {
    fun onComplete(status: Boolean, imageOrientation: Int, message: String)
}
