package speech

import android.Manifest.permission.RECORD_AUDIO
import android.annotation.SuppressLint
import android.content.pm.PackageManager.PERMISSION_GRANTED
import android.os.Handler
import android.os.Looper
import android.os.Message

import androidx.core.content.a_2

import app.log.Logger

import app.localdata.AppUtils
import app.localdata.NetworkUtils
import app.ui.AppGlobals

import com.naver.speech.clientapi.SpeechRecognizer
import com.naver.speech.clientapi.c_2
import com.naver.speech.clientapi.d_2
import com.naver.speech.clientapi.f_2
import com.galredor.edu4k.plugin.StartForRecordAudioCallback

class VoiceRecognizer @Throws(d_2::class) constructor() {

    private val recognizer = SpeechRecognizer(AppGlobals.appContext, "YOUR_CLIENT_ID")
    private val config = com.naver.speech.clientapi.c_2(
        c_2.d_2.JUNIVER_SCHOOL, c_2.c_3.KOREAN, c_2.a_2.WAKEWORD, c_2.e_2.NAVER, false, true, c_2.b_2.AUTO
    )
    private var callback: StartForRecordAudioCallback? = null
    private var looper: Looper? = null

    private val handler: Handler = @SuppressLint("HandlerLeak")
    /**
     * Handler is bound to the main looper, so handleMessage runs on the main thread whatever
     * thread the listener is called on.
     */
    object : Handler(Looper.getMainLooper()) {

        override fun handleMessage(msg: Message) {
            // Notifications go to the looper given to setLooper, or the main looper when none is
            // set; this is re-read on every message.
            val handler = looper?.let { Handler(it) } ?: Handler(Looper.getMainLooper())

            when (msg.what) {

                // client ready
                1 -> {
                    Logger.log("onstart")
                }

                // recording intensity
                2 -> {
                    val intensity = msg.obj as Int
                    Logger.log("intensity = $intensity")
                    handler.post { notifyIntensity(intensity) }
                }

                // partial result
                3 -> {
                    // Partial results are only logged, never passed to the callback.
                    val partialResult = msg.obj as String
                    Logger.log("audio search = $partialResult")
                }

                // final result
                4 -> {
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
            callback?.onComplete("recording", "0", volumeLevel, "")
        }

        private fun notifyResult(result: String) {
            callback?.onComplete("complete", "0", 0, result)
        }

        private fun notifyError() {
            // The recognizer's own error code is only logged by the listener; the callback always
            // gets "9200" and "unknown".
            callback?.onComplete("error", "9200", 0, "unknown")
        }

        private fun notifyCancel() {
            callback?.onComplete("cancel", "0", 0, "")
        }
    }

    init {
        recognizer.f(RecognizerListener(handler))
    }

    fun release() {
        recognizer.a()
    }

    fun hasRecordPermission(): Boolean = a_2.a(AppGlobals.appContext, RECORD_AUDIO) == PERMISSION_GRANTED

    fun isRunning(): Boolean = recognizer.c()

    @Throws(d_2::class)
    fun start(): Boolean {
        // Without a network, returns false before the recognizer is touched.
        if (!NetworkUtils.isNetworkAvailable()) {
            return false
        }

        // b() runs once per start/stop cycle; stop() clears the flag so the next start() calls it
        // again.
        if (started == false) {
            recognizer.b()
            started = true
        }

        // If already running, reports success without calling d() again.
        if (recognizer.c()) {
            return true
        }

        return recognizer.d(config)
    }
    private var started: Boolean = false

    fun stop() {
        recognizer.e()
        started = false
    }

    fun setCallback(receiver: StartForRecordAudioCallback) { callback = receiver }

    fun setLooper(looper: Looper?) {
        this.looper = looper
    }

    fun shutdown() { recognizer.g() }

    /**
     * Message codes 1 to 6 must match the branches in handleMessage, and code 2 must carry an Int.
     */
    private class RecognizerListener(private val handler: Handler) : com.naver.speech.clientapi.e_2 {

        // recognition started
        override fun c() {
            handler.obtainMessage(1).sendToTarget()
        }

        // recognizer became inactive
        override fun a() {
            handler.obtainMessage(6).sendToTarget()
        }

        // recorded audio samples
        override fun b(samples: ShortArray?) {
            if (samples == null) return
            // The level is measured against voiceMaxLevel (100) and truncated to Int.
            handler.obtainMessage(2, AppUtils.getVolumeLevel(samples, voiceMaxLevel).toInt()).sendToTarget()
        }

        override fun d() {}

        override fun e(state: c_2.b_2?) {}

        // recognition error
        override fun f(code: Int) {
            Logger.log("error code = $code")
            handler.obtainMessage(5).sendToTarget()
        }

        // partial result
        override fun g(partial: String?) {
            if (partial == null) return
            handler.obtainMessage(3, partial).sendToTarget()
        }

        // final result
        override fun h(result: f_2?) {
            if (result == null) return
            val list = result.a() ?: return
            if (list.isEmpty()) return
            // Only the first entry is forwarded; a null or empty list sends nothing.
            handler.obtainMessage(4, list[0]).sendToTarget()
        }
    }

    companion object {
        private const val voiceMaxLevel = 100f
    }
}
