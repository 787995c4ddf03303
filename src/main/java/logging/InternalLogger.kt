/*
 * Thin wrapper over android.util.Log with one tag per instance and a switch for info output.
 */
package logging

import android.util.Log

/**
 * The crash/log SDK's own log (not the reports it sends): logcat lines under [tag]. Info lines are
 * written only while debug is on; warnings and errors always.
 */
class InternalLogger(private val tag: String) {

    /**
     * Volatile, so setDebug on one thread is seen by info on any other; only setDebug writes it.
     */
    @Volatile
    var isDebugEnabled = false
        private set

    fun setDebug(debug: Boolean) {
        isDebugEnabled = debug
    }

    fun info(message: String) {
        if (isDebugEnabled) Log.i(tag, message)
    }

    fun warn(message: String) {
        Log.w(tag, message)
    }

    fun warn(message: String, t: Throwable) {
        Log.w(tag, message, t)
    }

    fun error(message: String) {
        Log.e(tag, message)
    }

    fun error(message: String, t: Throwable) {
        Log.e(tag, message, t)
    }
}
