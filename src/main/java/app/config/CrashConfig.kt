/*
 * Each setting is volatile, so a value written on one thread is seen by whichever thread handles a
 * crash.
 */
package app.config

import app.logger.CrashReportMode

/** How an uncaught exception is handled (set by AppLogger.Builder, read by crash.CrashHandler). */
object CrashConfig {

    @Volatile var isEnableShowDialog = false

    @Volatile var crashReportMode = CrashReportMode.SILENT

    @Volatile var dialogTitle: String? = null

    @Volatile var dialogMessage: String? = null
}
