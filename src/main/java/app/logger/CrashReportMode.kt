/*
 * Selects how a crash report is handled.
 */
package app.logger

enum class CrashReportMode {

	NONE,

	SILENT,

	DIALOG
}
