/*
 * Sits in the JVM's default uncaught-exception slot while remembering the handler it displaced. On
 * a crash it records a FATAL log through AppLogger, lets sendAction pick save, dialog or nothing,
 * and then always chains to the displaced handler. Errors raised while reporting are logged and
 * swallowed, so that chaining still happens.
 */
package crash

import android.content.Intent
import app.config.CrashConfig
import app.config.RemoteConfig
import app.error.ErrorInfo
import app.logger.AppLogger
import app.logger.ConsentState
import app.logger.CrashReportMode
import app.logger.CrashSendAction
import app.receiver.CrashSender
import app.util.LogTagProvider
import com.naver.nelo.sdk.android.crash.CrashReportDialog

/**
 * Records an uncaught exception as a FATAL report, as CrashConfig and the consent say, then hands the
 * exception on to the handler that was there before (which ends the process):
 * - consent NOT_GRANTED or mode NONE: nothing is recorded;
 * - mode DIALOG (or the dialog enabled): CrashReportDialog asks the user, who sends it or not;
 * - otherwise (SILENT): the report is saved and CrashSender sends it on the next start (consent PENDING
 *   keeps it saved until consent is given).
 */
object CrashHandler : Thread.UncaughtExceptionHandler {

    /**
     * Set by install; null when no handler existed, and then the crash is printed to stderr
     * instead.
     */
    private var previous: Thread.UncaughtExceptionHandler? = null

    @Synchronized
    fun install() {
        val current = Thread.getDefaultUncaughtExceptionHandler()
        // A second install returns here, so previous never points at this object and the chain
        // never calls itself.
        if (current === this) return
        previous = current
        Thread.setDefaultUncaughtExceptionHandler(this)
    }

    fun sendAction(): CrashSendAction = when {
        // Branches are checked in order: refused consent or mode NONE wins, so no dialog appears
        // even when isEnableShowDialog is true.
        RemoteConfig.consentState == ConsentState.NOT_GRANTED || CrashConfig.crashReportMode == CrashReportMode.NONE -> CrashSendAction.NONE
        CrashConfig.crashReportMode == CrashReportMode.DIALOG || CrashConfig.isEnableShowDialog -> CrashSendAction.SEND_WITHOUT_SAVE
        else -> CrashSendAction.SEND_WITH_SAVE
    }

    override fun uncaughtException(thread: Thread, e: Throwable) {
        try {
            // record runs before sendAction, so the log exists for whichever branch handles it; a
            // failure anywhere in this try is caught below.
            val log = AppLogger.requireLogger().record("FATAL", e.toString(), e, mapOf("logType" to "CRASH", "thread" to thread.name))
            when (sendAction()) {
                CrashSendAction.SEND_WITH_SAVE -> CrashSender.save(log)
                CrashSendAction.SEND_WITHOUT_SAVE -> showDialog(log)
                CrashSendAction.NONE -> {}
            }
        } catch (t: Throwable) {
            LogTagProvider.internalLogger().error("CrashHandler error", t)
        }
        // Without an earlier handler (a plain JVM), print it as the JVM would.
        previous?.uncaughtException(thread, e) ?: run {
            System.err.print("Exception in thread \"${thread.name}\" ")
            e.printStackTrace()
        }
    }

    /** The cause stays out of the ErrorInfo: any throwable may not survive the Parcel; the log has its stack. */
    private fun showDialog(log: CrashLog) {
        val info = ErrorInfo().apply {
            setTitle(CrashConfig.dialogTitle)
            setMessage(CrashConfig.dialogMessage)
            setType(log)
        }
        // NEW_TASK lets this context start an activity outside an existing task; CLEAR_TASK makes
        // the dialog the only activity of that task.
        AppLogger.context.startActivity(
            Intent(AppLogger.context, CrashReportDialog::class.java)
                .putExtra("BROKEN_INFO", info)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        )
    }
}
