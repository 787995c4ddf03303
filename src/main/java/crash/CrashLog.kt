/*
 * A report kept as a plain value. create copies the caller's fields into a new HashMap and turns
 * the throwable into its stack text, and toJson flattens all of it into one object for sending.
 * timestamp defaults to the moment of construction.
 */
package crash

import org.json.JSONObject
import java.io.Serializable

/**
 * One report of the crash/log SDK: a level ("DEBUG", "INFO", "WARN", "ERROR", "FATAL"), the message, the
 * stack of the throwable (if any) and the fields the logger adds (project, install id, custom keys, the
 * caller's attributes). Serializable, so it is saved to disk, carried by [app.error.ErrorInfo] and by
 * anr.SuspiciousAnrInfo; a data class, so two equal reports compare equal.
 */
data class CrashLog(
    val level: String,
    val message: String,
    val stack: String?,
    val fields: Map<String, String>,
    val timestamp: Long = System.currentTimeMillis()
) : Serializable {

    /** The collector's format: one flat JSON object per report. */
    fun toJson(): JSONObject = JSONObject().apply {
        // Custom fields go in first, so one named logLevel, body, stackTrace or logTime is
        // overwritten by the report's own value.
        for ((k, v) in fields) put(k, v)
        put("logLevel", level)
        put("body", message)
        if (stack != null) put("stackTrace", stack)
        put("logTime", timestamp)
    }

    companion object {
        private const val serialVersionUID = 1L

        fun create(level: String, message: String, throwable: Throwable?, fields: Map<String, String>) =
            CrashLog(level, message, throwable?.stackTraceToString(), HashMap(fields))
    }
}
