// Stand-in for the speech SDK's com.naver.speech.clientapi.SpeechRecognizer (the CSR SDK and its server are
// not served). It records through Android's AudioRecord as the SDK does, reports the audio and the end of
// speech to the listener, and ends with a result or an error. It transcribes nothing: the result is one
// entry saying how long the user spoke, e.g. "(1200 ms of speech)".
package com.naver.speech.clientapi

import android.content.Context
import android.media.AudioFormat
import android.media.AudioRecord
import android.media.MediaRecorder
import kotlin.math.sqrt

class SpeechRecognizer(private val context: Context, private val clientId: String) {

    @Volatile
    private var listener: SpeechRecognitionListener? = null

    @Volatile
    private var initialized = false

    @Volatile
    private var session: Thread? = null

    @Volatile
    private var stopRequested = false

    @Volatile
    private var cancelRequested = false

    fun setSpeechRecognitionListener(listener: SpeechRecognitionListener?) {
        this.listener = listener
    }

    @Throws(SpeechRecognitionException::class)
    fun initialize() {
        if (clientId.isBlank()) throw SpeechRecognitionException("no client id")
        initialized = true
    }

    /** Ends a running recognition without a result and frees the recognizer; initialize() again to reuse it. */
    fun release() {
        cancel()
        initialized = false
    }

    fun isRunning(): Boolean = session?.isAlive == true

    /** Starts recording on a worker thread; false when one is already running. */
    @Throws(SpeechRecognitionException::class)
    fun recognize(config: SpeechConfig): Boolean {
        if (!initialized) throw SpeechRecognitionException("recognizer is not initialized")
        if (isRunning()) return false
        stopRequested = false
        cancelRequested = false
        session = Thread({ run(config) }, "SpeechRecognizer").apply { start() }
        return true
    }

    /** Ends recording now; what was heard so far gives the result. */
    fun stop() {
        stopRequested = true
    }

    /** Ends recording now without a result. */
    fun cancel() {
        cancelRequested = true
    }

    private fun run(config: SpeechConfig) {
        val l = listener
        try {
            l?.onReady()
            if (config.endPointDetectType == SpeechConfig.EndPointDetectType.HYBRID) {
                l?.onEndPointDetectTypeSelected(SpeechConfig.EndPointDetectType.AUTO)
            }
            record(config, l)
        } finally {
            l?.onInactive()
        }
    }

    private fun record(config: SpeechConfig, l: SpeechRecognitionListener?) {
        val record = try {
            val min = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT)
            AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT, maxOf(min, CHUNK * 2))
        } catch (e: RuntimeException) { // SecurityException without RECORD_AUDIO, IllegalArgumentException
            null
        }
        if (record == null || record.state != AudioRecord.STATE_INITIALIZED) {
            record?.release()
            l?.onError(ERROR_AUDIO_INITIALIZE)
            return
        }
        try {
            record.startRecording()
            val auto = config.endPointDetectType != SpeechConfig.EndPointDetectType.MANUAL
            var chunks = 0
            var speechChunks = 0
            var silentAfterSpeech = 0
            while (!cancelRequested) {
                val buffer = ShortArray(CHUNK)
                val n = record.read(buffer, 0, CHUNK)
                if (n < 0) {
                    l?.onError(ERROR_AUDIO_RECORD)
                    return
                }
                val samples = if (n == CHUNK) buffer else buffer.copyOf(n)
                chunks++
                if (config.recordCallbackEnabled) l?.onRecord(samples)
                if (rms(samples) >= SPEECH_RMS) {
                    speechChunks++
                    silentAfterSpeech = 0
                    if (config.partialResultEnabled && speechChunks % 10 == 0) l?.onPartialResult(transcript(speechChunks))
                } else if (speechChunks > 0) {
                    silentAfterSpeech++
                }
                val endOfSpeech = auto && speechChunks > 0 && silentAfterSpeech >= END_SILENCE_CHUNKS
                if (endOfSpeech || stopRequested) break
                if (auto && speechChunks == 0 && chunks >= NO_SPEECH_CHUNKS) {
                    l?.onError(ERROR_NO_SPEECH)
                    return
                }
                if (chunks >= MAX_CHUNKS) {
                    l?.onError(ERROR_EXCEED_TIME_LIMIT)
                    return
                }
            }
            if (cancelRequested) return
            l?.onEndPointDetected()
            if (speechChunks == 0) l?.onError(ERROR_NO_SPEECH)
            else l?.onResult(SpeechRecognitionResult(listOf(transcript(speechChunks))))
        } finally {
            record.stop()
            record.release()
        }
    }

    private fun transcript(speechChunks: Int) = "(${speechChunks * CHUNK_MS} ms of speech)"

    private fun rms(samples: ShortArray): Double {
        if (samples.isEmpty()) return 0.0
        var sum = 0.0
        for (s in samples) sum += s.toDouble() * s
        return sqrt(sum / samples.size) / Short.MAX_VALUE
    }

    companion object {
        /** Stand-in error codes passed to onError. */
        const val ERROR_AUDIO_INITIALIZE = 20
        const val ERROR_AUDIO_RECORD = 22
        const val ERROR_NO_SPEECH = 41
        const val ERROR_EXCEED_TIME_LIMIT = 65

        private const val SAMPLE_RATE = 16000
        private const val CHUNK_MS = 100
        private const val CHUNK = SAMPLE_RATE * CHUNK_MS / 1000
        /** Audio louder than this (RMS, full scale 1) is speech. */
        private const val SPEECH_RMS = 0.02
        /** 0.8 s of quiet after speech ends it. */
        private const val END_SILENCE_CHUNKS = 8
        /** 5 s without speech is an error. */
        private const val NO_SPEECH_CHUNKS = 50
        /** Recordings end after 60 s. */
        private const val MAX_CHUNKS = 600
    }
}
