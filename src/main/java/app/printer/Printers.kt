package app.printer

import android.util.Log
import app.receiver.CrashSender
import crash.CrashLog

/** Where a Logger's reports go. */
interface Printer {
    fun print(log: CrashLog)
}

/** The printer of a logger that is not built: reports are dropped. */
class NoOpPrinter : Printer {
    override fun print(log: CrashLog) {}
}

/** Echoes reports to logcat; on in debuggable apps (AppLogger enables it). */
object ConsolePrinter {

    @Volatile
    private var enabled = false

    fun enable() {
        enabled = true
    }

    fun print(log: CrashLog) {
        if (enabled) Log.println(if (log.level == "DEBUG") Log.DEBUG else Log.INFO, "NeloLog", "[${log.level}] ${log.message}")
    }
}

/** The printer of a built logger: the report is queued for the collector. */
object ReportPrinter : Printer {
    override fun print(log: CrashLog) {
        ConsolePrinter.print(log)
        CrashSender.send(log)
    }
}
