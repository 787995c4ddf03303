/*
 * Callback interface that passes two flags, an int code, a string, image bytes and an int.
 */
package com.galredor.edu4k.plugin

interface StartForFaceRecognitionCallback {
    fun onComplete(res: Boolean, code: Int, str: String, res1: Boolean, image: ByteArray, byte: Int)
}
