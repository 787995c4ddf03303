// Stand-in for the speech SDK's com.naver.speech.clientapi.SpeechRecognitionException (not served; d_2 in
// the first commit).
package com.naver.speech.clientapi

class SpeechRecognitionException(message: String) : Exception(message)
