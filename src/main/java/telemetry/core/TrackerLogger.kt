/*
 * Wraps android.util.Log, prefixing every tag with "NTracker." and holding one shared flag that
 * gates debug, infoIfDebug and warnIfDebug; info, warn and error always log.
 */
package telemetry.core

import android.util.Log

object TrackerLogger {
    val instance get() = this

    private var debugEnabled = false

    fun info(tag: String, msg: String): Int =
        Log.i("NTracker.$tag", msg)

    /**
     * When disabled, nothing is logged and 0 is returned in place of the byte count Log returns.
     */
    fun debug(tag: String?, msg: String): Int =
        if (debugEnabled) Log.d("NTracker.$tag", msg) else 0

    fun warn(tag: String, msg: String): Int =
        Log.w("NTracker.$tag", msg)

    fun error(tag: String, msg: String): Int =
        Log.e("NTracker.$tag", msg)

    fun error(tag: String, msg: String, tr: Exception): Int =
        Log.e("NTracker.$tag", msg, tr)

    fun infoIfDebug(tag: String?, msg: String): Int =
        if (debugEnabled) Log.i("NTracker.$tag", msg) else 0

    fun setDebugEnabled(debug: Boolean?) {
        // A null argument throws NullPointerException and leaves the flag unchanged.
        debugEnabled = debug!!
    }

    fun warnIfDebug(tag: String?, msg: String): Int =
        if (debugEnabled) Log.w("NTracker.$tag", msg) else 0

    fun warnIfDebug(tag: String?, msg: String, tr: Exception): Int =
        if (debugEnabled) Log.w("NTracker.$tag", msg, tr) else 0

}
