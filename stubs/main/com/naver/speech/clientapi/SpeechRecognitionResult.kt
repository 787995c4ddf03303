// Stand-in for the speech SDK's com.naver.speech.clientapi.SpeechRecognitionResult (not served; f_2 in the
// first commit): the candidate transcripts, best first.
package com.naver.speech.clientapi

class SpeechRecognitionResult(val results: List<String>?)
