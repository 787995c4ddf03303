// Stand-in for the speech SDK's com.naver.speech.clientapi.SpeechRecognitionResult (not served): the
// candidate transcripts, best first.
package com.naver.speech.clientapi

class SpeechRecognitionResult(val results: List<String>?)
