/*
 * Callback interface that receives an integer status and a JSON response string.
 */
package com.galredor.edu4k.plugin

interface TextImageRecognitionCallback {
    fun onComplete(status: Int, jsonResponseString: String)
}
