package com.galredor.edu4k.plugin

interface StartForRecordAudioCallback {
    fun onComplete(filePath: String, explainText: String, limitSecond: Int, audioType: String)
}
