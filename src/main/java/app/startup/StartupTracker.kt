package app.startup

import crash.CrashHandler

/** Start of the crash/log SDK: from here on an uncaught exception is recorded (crash.CrashHandler). */
object StartupTracker {

    fun init() {
        CrashHandler.install()
    }
}
