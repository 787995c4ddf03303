/*
 * Top-level forwards to InternalLogger or straight to android.util.Log: the InternalLogger forms
 * keep its debug gate on info, while the tag forms write every level unconditionally.
 */
package logging

import android.util.Log

// Two shapes of the same calls: on an InternalLogger (anr.AnrWatchdog) and with a logcat tag
// (CrashReportDialog, the receivers).

fun InternalLogger.logInfo(message: String) = info(message)

fun InternalLogger.logWarning(message: String) = warn(message)

fun InternalLogger.logWarning(message: String, t: Throwable) = warn(message, t)

fun InternalLogger.logError(message: String, t: Throwable) = error(message, t)

fun logInfo(tag: String, message: String) {
    Log.i(tag, message)
}

fun logWarning(tag: String, message: String) {
    Log.w(tag, message)
}

fun logError(tag: String, message: String) {
    Log.e(tag, message)
}

fun logError(tag: String, message: String, t: Throwable) {
    Log.e(tag, message, t)
}
