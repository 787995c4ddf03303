/*
 * Tests CrashReportDialog shown over a recorded fatal log. open() starts the log support, records
 * a FATAL entry with logType CRASH, wraps it in an ErrorInfo under BROKEN_INFO and builds the
 * activity, returning it with the latest AlertDialog. Confirming must deliver the entry to the log
 * collector and finish the activity. Cancel or back must finish it without sending anything.
 */
package com.naver.nelo.sdk.android.crash

import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.error.ErrorInfo
import app.logger.AppLogger
import app.logger.LogTestSupport
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowLooper
import stubs.server.logcollector.LogCollector

@RunWith(RobolectricTestRunner::class)
class CrashReportDialogTest {

    private fun open(body: String?): Pair<CrashReportDialog, AlertDialog> {
        LogTestSupport.start()
        val intent = Intent(AppLogger.context, CrashReportDialog::class.java)
        // A null body leaves out the extra, which covers an intent without ErrorInfo.
        if (body != null) {
            val info = ErrorInfo().apply {
                setTitle("App has crashed.")
                setMessage("Send crash to us?")
                // The info's type is the record AppLogger has just made, which ties the dialog to
                // that log entry.
                setType(AppLogger.requireLogger().record("FATAL", body, IllegalStateException(body), mapOf("logType" to "CRASH")))
            }
            intent.putExtra("BROKEN_INFO", info)
        }
        val activity = Robolectric.buildActivity(CrashReportDialog::class.java, intent).setup().get()
        // Robolectric keeps the latest AlertDialog globally, so this is the dialog the activity
        // showed during setup.
        return activity to ShadowAlertDialog.getLatestAlertDialog() as AlertDialog
    }

    /**
     * Collects every text, visible or not, unlike AppHost.texts.
     */
    private fun texts(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    @Test
    fun showsTheErrorAndSendsItOnConfirm() {
        val (activity, dialog) = open("crash to send")
        assertTrue(dialog.isShowing)
        assertEquals("App has crashed.", org.robolectric.Shadows.shadowOf(dialog).title)
        assertTrue("Send crash to us?" in texts(dialog.window!!.decorView))

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // The button's work is posted to the main looper, so the looper is run before anything is
        // checked.
        ShadowLooper.idleMainLooper()

        // await gives null when no matching report arrives; the checks below rely on that.
        val report = LogCollector.await { it.optString("body") == "crash to send" }
        assertNotNull(report)
        assertEquals("CRASH", report!!.getString("logType"))
        assertTrue(activity.isFinishing)
    }

    @Test
    fun cancelOrBackDiscardsIt() {
        val (activity, dialog) = open("crash to discard")
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        ShadowLooper.idleMainLooper()
        assertTrue(activity.isFinishing)
        // A second activity with the same body covers back. Neither of the two may send anything.
        val (backedOut, shown) = open("crash to discard")
        @Suppress("DEPRECATION") shown.onBackPressed()
        ShadowLooper.idleMainLooper()
        assertTrue(backedOut.isFinishing)
        // The flush sends anything still queued, so nothing arriving within 1.5 s shows that
        // nothing was recorded for sending.
        AppLogger.flush()
        assertNull(LogCollector.await(1500) { it.optString("body") == "crash to discard" })
    }

    /** The mended slip: on a tablet a missing extra no longer stops the dialog. */
    @Config(qualifiers = "sw720dp")
    @Test
    fun tabletWithoutErrorInfoStillShowsTheDialog() {
        val (activity, dialog) = open(null)
        assertTrue(dialog.isShowing)
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        ShadowLooper.idleMainLooper()
        assertTrue(activity.isFinishing)
    }
}
