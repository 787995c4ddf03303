/*
 * Gathers the report attributes once per build: token, version, an install id kept across
 * launches, OS release, device model and package name. A successful build also sets CrashSender's
 * server, which is process-wide, so the last successful build decides where reports go.
 */
package app.core

import android.content.Context
import android.os.Build
import app.logger.AppLogger
import app.printer.NoOpPrinter
import app.printer.ReportPrinter
import app.receiver.CrashSender
import java.util.UUID

/**
 * Builds a [Logger] that reports to [reportServer] (the collector's URL) under the project [txtToken]
 * and [projectVersion]. Without AppLogger's context or with a blank server or token the build fails:
 * the result then has a [NoOpPrinter], which AppLogger.Builder reads as failure.
 */
open class LoggerBuilder<T>(
    private val reportServer: String,
    private val txtToken: String,
    private val projectVersion: String
) {
    open fun build(): Logger {
        // Any exception from reading the context becomes null and takes the failure path below.
        val context = runCatching { AppLogger.context }.getOrNull()
        if (context == null || reportServer.isBlank() || txtToken.isBlank()) return Logger(NoOpPrinter())
        // Set only after the checks pass, so a failed build leaves the earlier server in place.
        CrashSender.reportServer = reportServer
        val attributes = mapOf(
            "projectName" to txtToken,
            "projectVersion" to projectVersion,
            "NeloInstallID" to installId(context),
            "Platform" to "Android ${Build.VERSION.RELEASE}",
            "DeviceModel" to Build.MODEL.orEmpty(),
            "logSource" to context.packageName
        )
        return Logger(ReportPrinter, context, attributes)
    }

    /** One id per installation, made on the first build and kept in the SDK's preferences. */
    private fun installId(context: Context): String {
        val prefs = context.getSharedPreferences("Nelo_prefs", Context.MODE_PRIVATE)
        // apply saves in the background; the new id is returned at once.
        return prefs.getString("NeloInstallID", null) ?: UUID.randomUUID().toString().also {
            prefs.edit().putString("NeloInstallID", it).apply()
        }
    }
}
