package app.logger

import android.util.Log

/** A debug line in logcat (not a report). */
fun logD(message: String) {
    Log.d("edu4k", message)
}
