/*
 * Callback interface that reports a state, an error code, an integer volume level and a message.
 */
package com.galredor.edu4k.plugin

interface StartForRecordAudioCallback {
    fun onComplete(state: String, errorCode: String, volumeLevel: Int, message: String)
}
