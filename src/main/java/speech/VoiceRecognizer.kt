/*
 * Wraps a speech recognizer set up for Korean wakeword recognition and forwards its events to a
 * StartForRecordAudioCallback. The listener turns each recognizer event into a numbered Message on
 * a main-looper Handler. That handler logs the event and, for intensity, final result, error and
 * inactive events, posts a callback call onto the looper given to setLooper, or onto the main
 * looper. Callers set the callback, optionally set a looper, then call start(); stop() ends a
 * cycle and release() frees the recognizer.
 */
package speech

import android.Manifest.permission.RECORD_AUDIO
import android.annotation.SuppressLint
import android.content.pm.PackageManager.PERMISSION_GRANTED
import android.os.Handler
import android.os.Looper
import android.os.Message

import androidx.core.content.ContextCompat

import app.log.Logger

import app.localdata.AppUtils
import app.localdata.NetworkUtils
import app.ui.AppGlobals

import com.naver.speech.clientapi.SpeechConfig
import com.naver.speech.clientapi.SpeechRecognitionException
import com.naver.speech.clientapi.SpeechRecognitionListener
import com.naver.speech.clientapi.SpeechRecognitionResult
import com.naver.speech.clientapi.SpeechRecognizer
import com.galredor.edu4k.plugin.StartForRecordAudioCallback

class VoiceRecognizer @Throws(SpeechRecognitionException::class) constructor() {

    private val recognizer = SpeechRecognizer(AppGlobals.appContext, "YOUR_CLIENT_ID")
    /**
     * Built once and passed to every recognize() call in start().
     */
    private val config = SpeechConfig(
        SpeechConfig.ServiceType.JUNIVER_SCHOOL, SpeechConfig.LanguageType.KOREAN, SpeechConfig.RecognitionType.WAKEWORD,
        SpeechConfig.ProviderType.NAVER, false, true, SpeechConfig.EndPointDetectType.AUTO
    )
    /**
     * Null until setCallback is called; until then each notify method does nothing.
     */
    private var callback: StartForRecordAudioCallback? = null
    private var looper: Looper? = null

    private val handler: Handler = @SuppressLint("HandlerLeak")
    object : Handler(Looper.getMainLooper()) {

        override fun handleMessage(msg: Message) {
            // Notifications go to the looper given to setLooper, or the main looper when none is
            // set; this is re-read on every message.
            // A bare `looper` here would be this Handler's own getLooper() (always the main
            // looper), so the looper given to setLooper is named explicitly.
            val handler = this@VoiceRecognizer.looper?.let { Handler(it) } ?: Handler(Looper.getMainLooper())

            when (msg.what) {

                // client ready
                1 -> {
                    Logger.log("onstart")
                }

                // recording intensity
                2 -> {
                    // Carries the volume level that onRecord computed from the samples.
                    val intensity = msg.obj as Int
                    Logger.log("intensity = $intensity")
                    handler.post { notifyIntensity(intensity) }
                }

                // partial result
                3 -> {
                    // Partial results are only logged and never reach the callback.
                    val partialResult = msg.obj as String
                    Logger.log("audio search = $partialResult")
                }

                // final result
                4 -> {
                    // The first entry of the recognizer's result list, as picked in onResult.
                    val result = msg.obj as String
                    Logger.log("audio result = $result")
                    handler.post { notifyResult(result) }
                }

                // recognition error
                5 -> {
                    Logger.log("audio error")
                    handler.post { notifyError() }
                }

                // client inactive
                6 -> {
                    Logger.log("onstop")
                    handler.post { notifyCancel() }
                }
            }
        }

        private fun notifyIntensity(volumeLevel: Int) {
            // The only notification that passes a non-zero value in the third argument; every
            // other notify method passes 0 there.
            callback?.onComplete("recording", "0", volumeLevel, "")
        }

        private fun notifyResult(result: String) {
            callback?.onComplete("complete", "0", 0, result)
        }

        private fun notifyError() {
            // The recognizer's own error code is only logged in onError and is not passed here.
            callback?.onComplete("error", "9200", 0, "unknown")
        }

        private fun notifyCancel() {
            callback?.onComplete("cancel", "0", 0, "")
        }
    }

    init {
        // The listener posts to this same handler, so every recognizer event reaches handleMessage
        // above.
        recognizer.setSpeechRecognitionListener(RecognizerListener(handler))
    }

    fun release() {
        recognizer.release()
    }

    /**
     * start() does not call this, so callers must check the permission before starting.
     */
    fun hasRecordPermission(): Boolean = ContextCompat.checkSelfPermission(AppGlobals.appContext, RECORD_AUDIO) == PERMISSION_GRANTED

    fun isRunning(): Boolean = recognizer.isRunning()

    @Throws(SpeechRecognitionException::class)
    fun start(): Boolean {
        // Returns without touching the recognizer or the started flag.
        if (!NetworkUtils.isNetworkAvailable()) {
            return false
        }

        // initialize() runs once per start/stop cycle; stop() clears the flag so the next start() calls it
        // again.
        if (started == false) {
            recognizer.initialize()
            started = true
        }

        // If already running, reports success without calling recognize() again.
        if (recognizer.isRunning()) {
            return true
        }

        // Passes through recognize()'s own success flag.
        return recognizer.recognize(config)
    }
    /**
     * Tracks whether initialize() has run since the last stop().
     */
    private var started: Boolean = false

    fun stop() {
        recognizer.stop()
        started = false
    }

    fun setCallback(receiver: StartForRecordAudioCallback) { callback = receiver }

    /**
     * Takes effect from the next message, because handleMessage re-reads the field; null falls
     * back to the main looper.
     */
    fun setLooper(looper: Looper?) {
        this.looper = looper
    }

    /**
     * Cancels recognition but leaves started set, so unlike stop() the next start() does not call
     * initialize() again.
     */
    fun shutdown() { recognizer.cancel() }

    /**
     * Only posts messages to the handler, so all logging of results and every callback dispatch go
     * through handleMessage.
     */
    private class RecognizerListener(private val handler: Handler) : SpeechRecognitionListener {

        // recognition started
        override fun onReady() {
            handler.obtainMessage(1).sendToTarget()
        }

        // recognizer became inactive
        override fun onInactive() {
            handler.obtainMessage(6).sendToTarget()
        }

        // recorded audio samples
        override fun onRecord(samples: ShortArray?) {
            // A null sample buffer produces no intensity message.
            if (samples == null) return
            // AppUtils.getVolumeLevel computes the level with voiceMaxLevel as its maximum, and
            // toInt() drops any fraction, so 42.7 would be sent as 42.
            handler.obtainMessage(2, AppUtils.getVolumeLevel(samples, voiceMaxLevel).toInt()).sendToTarget()
        }

        /**
         * End-point events are ignored; recognition continues until onResult, onError or
         * onInactive.
         */
        override fun onEndPointDetected() {}

        override fun onEndPointDetectTypeSelected(state: SpeechConfig.EndPointDetectType?) {}

        // recognition error
        override fun onError(code: Int) {
            Logger.log("error code = $code")
            handler.obtainMessage(5).sendToTarget()
        }

        // partial result
        override fun onPartialResult(partial: String?) {
            if (partial == null) return
            handler.obtainMessage(3, partial).sendToTarget()
        }

        // final result
        override fun onResult(result: SpeechRecognitionResult?) {
            // A null result, a null list or an empty list sends nothing, so the callback gets no
            // completion for that recognition.
            if (result == null) return
            val list = result.results ?: return
            if (list.isEmpty()) return
            handler.obtainMessage(4, list[0]).sendToTarget()
        }
    }

    companion object {
        /**
         * Maximum volume level passed to getVolumeLevel in onRecord.
         */
        private const val voiceMaxLevel = 100f
    }
}
