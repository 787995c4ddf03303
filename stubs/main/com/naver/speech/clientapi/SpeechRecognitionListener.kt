// Stand-in for the speech SDK's com.naver.speech.clientapi.SpeechRecognitionListener (not served). Order of
// one recognition: onReady, onRecord..., (onPartialResult...), onEndPointDetected, onResult or onError, then
// onInactive.
package com.naver.speech.clientapi

interface SpeechRecognitionListener {
    fun onInactive()
    fun onRecord(speech: ShortArray?)
    fun onReady()
    fun onEndPointDetected()
    fun onEndPointDetectTypeSelected(type: SpeechConfig.EndPointDetectType?)
    fun onError(errorCode: Int)
    fun onPartialResult(partialResult: String?)
    fun onResult(result: SpeechRecognitionResult?)
}
