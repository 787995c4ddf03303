/*
 * All three paths build their report through AppLogger's logger and hand it to CrashSender; the
 * one shared instance keeps no state of its own.
 */
package anr

import android.os.Process
import app.logger.AppLogger
import app.receiver.CrashSender
import app.util.AppEnvironment
import crash.CrashLog
import storage.SuspiciousAnrStore

/**
 * Turns what the watchdog sees into reports: a confirmed ANR is sent (and saved, the process may be
 * killed), a stall is kept as a suspicious ANR of this process until the next start shows whether the
 * system ended it for an ANR, and then sent.
 */
class AnrReporter private constructor() {

    fun raiseAnr(error: AnrException) {
        CrashSender.send(record(error, "ANR"))
        CrashSender.persist()
        CrashSender.flush()
    }

    fun reportSuspiciousAnr(log: CrashLog) {
        CrashSender.send(log)
        CrashSender.flush()
    }

    fun saveAnr(error: AnrException) {
        // Without a process name nothing is saved, so this stall is never reported later.
        val processName = AppEnvironment.processName(AppLogger.context) ?: return
        SuspiciousAnrStore.put(processName, SuspiciousAnrInfo(record(error, "SUSPICIOUS_ANR"), Process.myPid()))
    }

    /**
     * Always at FATAL; the logType attribute, ANR or SUSPICIOUS_ANR, tells the reports apart, and
     * a null message becomes "ANR".
     */
    private fun record(error: AnrException, type: String): CrashLog =
        AppLogger.requireLogger().record("FATAL", error.message ?: "ANR", error, mapOf("logType" to type))

    companion object {
        val instance = AnrReporter()
    }
}
