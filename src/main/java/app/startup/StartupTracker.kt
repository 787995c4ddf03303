package app.startup

import android.os.SystemClock
import crash.CrashHandler

/** Start of the crash/log SDK: from here on an uncaught exception is recorded (crash.CrashHandler). */
object StartupTracker {

    @Volatile
    var startedAt = 0L
        private set

    fun init() {
        startedAt = SystemClock.elapsedRealtime()
        CrashHandler.install()
    }
}
