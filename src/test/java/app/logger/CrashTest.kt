/*
 * Feeds exceptions straight into CrashHandler.uncaughtException for a thread named worker and
 * follows what reaches the log collector under each consent state and crash report mode. In the
 * default mode a crash is only saved; CrashSender.init, which runs at the next start, then sends
 * it as a FATAL CRASH report. The After hook restores silent mode and granted consent, because
 * both live in shared objects that outlast a test.
 */
package app.logger

import app.config.CrashConfig
import app.config.RemoteConfig
import app.error.ErrorInfo
import app.receiver.CrashSender
import com.naver.nelo.sdk.android.crash.CrashReportDialog
import crash.CrashHandler
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubs.server.logcollector.LogCollector

@RunWith(RobolectricTestRunner::class)
class CrashTest {

    @After
    fun restore() {
        CrashConfig.crashReportMode = CrashReportMode.SILENT
        RemoteConfig.consentState = ConsentState.GRANTED
    }

    /**
     * The thread is never started; it only supplies the name the report carries.
     */
    private fun crash(message: String) {
        val thread = Thread("worker")
        CrashHandler.uncaughtException(thread, IllegalStateException(message))
    }

    @Test
    fun uncaughtExceptionIsSavedAndSentOnTheNextStart() {
        LogTestSupport.start()
        assertEquals(CrashSendAction.SEND_WITH_SAVE, CrashHandler.sendAction())
        crash("crash one")
        // Nothing arrives within 800 ms, so the crash is stored rather than sent when it happens.
        assertNull(LogCollector.await(800) { it.optString("body").contains("crash one") })

        CrashSender.init() // what the next start runs
        val report = LogCollector.await { it.optString("body") == "java.lang.IllegalStateException: crash one" }
        assertNotNull(report)
        assertEquals("FATAL", report!!.getString("logLevel"))
        assertEquals("CRASH", report.getString("logType"))
        assertEquals("worker", report.getString("thread"))
    }

    @Test
    fun withoutConsentNothingIsRecorded() {
        LogTestSupport.start()
        RemoteConfig.consentState = ConsentState.NOT_GRANTED
        assertEquals(CrashSendAction.NONE, CrashHandler.sendAction())
        crash("crash two")
        // Consent is granted again before the sender runs, so a missing report shows nothing was
        // stored while consent was withheld.
        RemoteConfig.consentState = ConsentState.GRANTED
        CrashSender.init()
        assertNull(LogCollector.await(1500) { it.optString("body").contains("crash two") })
    }

    @Test
    fun pendingConsentKeepsTheCrashUntilGranted() {
        LogTestSupport.start()
        RemoteConfig.consentState = ConsentState.PENDING
        crash("crash three")
        CrashSender.init()
        assertNull(LogCollector.await(1000) { it.optString("body").contains("crash three") })
        // Once pending consent becomes granted, a flush alone delivers the saved crash, without
        // running CrashSender.init again.
        RemoteConfig.consentState = ConsentState.GRANTED
        AppLogger.flush()
        assertNotNull(LogCollector.await { it.optString("body").contains("crash three") })
    }

    @Test
    fun dialogModeAsksTheUserWithTheCrash() {
        val app = LogTestSupport.start()
        CrashConfig.crashReportMode = CrashReportMode.DIALOG
        crash("crash four")
        // Dialog mode starts the report activity instead and puts the crash's title and log in the
        // BROKEN_INFO extra.
        val started = shadowOf(app).nextStartedActivity
        assertEquals(CrashReportDialog::class.java.name, started.component!!.className)
        val info = started.getParcelableExtra<ErrorInfo>("BROKEN_INFO")!!
        assertEquals(CrashConfig.dialogTitle, info.title)
        assertEquals("java.lang.IllegalStateException: crash four", info.getLog().message)
    }
}
