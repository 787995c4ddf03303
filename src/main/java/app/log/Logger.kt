package app.log

import android.util.Log

/** The app's debug log: every message goes to logcat under one tag. */
object Logger {
    private const val TAG = "edu4k"

    @JvmStatic
    fun log(message: String) { Log.d(TAG, message) }

    @JvmStatic
    fun d(message: String) { Log.d(TAG, message) }

    @JvmStatic
    fun debug(message: String) { Log.d(TAG, message) }

    @JvmStatic
    fun info(message: String) { Log.i(TAG, message) }

    @JvmStatic
    fun e(message: String) { Log.e(TAG, message) }

    @JvmStatic
    fun error(message: String) { Log.e(TAG, message) }
}
