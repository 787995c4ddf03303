// Stand-in for the speech SDK's com.naver.speech.clientapi.SpeechRecognitionException (not served).
package com.naver.speech.clientapi

class SpeechRecognitionException(message: String) : Exception(message)
