/*
 * Every level method goes through log, which builds a report with record and prints it; record is
 * public so the same report can be built without printing. Custom keys sit in a concurrent map, so
 * they can be set from any thread while reports are built.
 */
package app.core

import android.content.Context
import app.printer.Printer
import app.session.SessionRefresher
import crash.CrashLog
import java.util.concurrent.ConcurrentHashMap

/**
 * A report logger: each log call makes a [CrashLog] of the logger's attributes (project, version, install
 * id), its custom keys and the call's attributes, and hands it to [printer]. A logger built without a
 * context and attributes (the no-op one AppLogger holds before a build) reports nothing useful.
 */
class Logger(
    val printer: Printer,
    val context: Context? = null,
    private val attributes: Map<String, String> = emptyMap()
) {
    /**
     * Keys are never removed; setting a key again replaces its value.
     */
    private val customKeys = ConcurrentHashMap<String, String>()

    fun setCustomKey(key: String, value: String) {
        customKeys[key] = value
    }

    /** A custom key if set, else one of the logger's attributes ("NeloInstallID", "projectName", ...). */
    fun getAttribute(key: String): String? = customKeys[key] ?: attributes[key]

    fun getString(key: String): String? = getAttribute(key)

    fun logDebug(message: String, throwable: Throwable?, attrs: Map<String, Any>) = log("DEBUG", message, throwable, attrs)

    fun logInfo(message: String, throwable: Throwable?, attrs: Map<String, Any>) = log("INFO", message, throwable, attrs)

    fun logWarning(message: String, throwable: Throwable?, attrs: Map<String, Any>) = log("WARN", message, throwable, attrs)

    fun logError(message: String, throwable: Throwable?, attrs: Map<String, Any>) = log("ERROR", message, throwable, attrs)

    /** The exception level: reported as FATAL, the collector's highest. */
    fun logException(message: String, throwable: Throwable?, attrs: Map<String, Any>) = log("FATAL", message, throwable, attrs)

    private fun log(level: String, message: String, throwable: Throwable?, attrs: Map<String, Any>) {
        printer.print(record(level, message, throwable, attrs))
    }

    /** The report this logger would send, without sending it (the crash handler and ANR reporter save it). */
    fun record(level: String, message: String, throwable: Throwable?, attrs: Map<String, Any>): CrashLog {
        // Later sources win: attributes, then custom keys, then the session id, then the call's
        // attrs, so a custom projectName overrides the built one and an attr named NeloSessionID
        // overrides the session. Copying keeps the logger's own map unchanged.
        val fields = HashMap(attributes)
        fields.putAll(customKeys)
        // Read on each call, so every report carries the session current when it is made.
        fields["NeloSessionID"] = SessionRefresher.sessionId
        for ((k, v) in attrs) fields[k] = v.toString()
        return CrashLog.create(level, message, throwable, fields)
    }
}
