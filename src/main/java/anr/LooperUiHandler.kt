/*
 * Posts runnables to a Handler bound to the given Looper, by default the main one, and reports the
 * thread that Looper runs on.
 */
package anr

import android.os.Handler
import android.os.Looper

/**
 * UiHandler using Looper
 */
class LooperUiHandler(looper: Looper = Looper.getMainLooper()) : UiHandler {
    private val handler: Handler

    init {
        this.handler = Handler(looper)
    }

    override fun getThread(): Thread {
        return handler.looper.thread
    }

    override fun post(runnable: Runnable) {
        this.handler.post(runnable)
    }
}
