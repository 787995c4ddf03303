/*
 * Tests services of NidActivityBase through NidOneTimeNumberActivity, the throttle on
 * NidRepository.checkConfidentId and the route NidNelo's logs take into AppLogger. All of it runs
 * on NidServerTestBase's reset server. The one-time number test goes through the orientation lock,
 * the help link, the need-login popup with no session, popup replacement, the popup's login button
 * and an error shown as a toast.
 */
package com.navercorp.nid.login

import android.content.DialogInterface
import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Looper
import android.widget.TextView
import android.app.AlertDialog
import android.app.ProgressDialog
import app.logger.AppLogger
import app.logger.LogTestSupport
import com.navercorp.nid.legacy.util.DeviceUtil
import com.navercorp.nid.login.api.model.LoginErrorCode
import com.navercorp.nid.login.network.repository.NidRepository
import com.navercorp.nid.login.otn.ui.NidOneTimeNumberActivity
import com.navercorp.nid.login.ui.NidLoginActivity
import com.navercorp.nid.nelo.NeloException
import com.navercorp.nid.nelo.NidNelo
import com.navercorp.nid.preference.NidLoginPreferenceManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import stubs.server.logcollector.LogCollector

/** NidActivityBase's services as the one-time number screen uses them, the confident-id throttle and NidNelo's logs. */
@RunWith(RobolectricTestRunner::class)
class NidScreenServicesTest : NidServerTestBase() {

    /**
     * ProgressDialog is an AlertDialog subclass, so it is excluded to leave only message popups.
     */
    @Suppress("DEPRECATION")
    private fun latestPopup(): AlertDialog? = (ShadowDialog.getLatestDialog() as? AlertDialog)?.takeUnless { it is ProgressDialog }

    @Test
    fun oneTimeNumberWithoutSessionAsksToLogInAndOffersHelp() {
        // ORIENTATION_LOCK is a global flag read during setup. The finally block restores it even
        // when setup throws, so other tests are unaffected.
        LoginDefine.ORIENTATION_LOCK = true
        val activity = try {
            Robolectric.buildActivity(NidOneTimeNumberActivity::class.java).setup().get()
        } finally {
            LoginDefine.ORIENTATION_LOCK = false
        }
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.requestedOrientation)

        activity.binding.nidActivityOneTimeNumberButtonHelp.performClick()
        // Help opens an ACTION_VIEW intent whose URL carries the device locale.
        val help = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, help.action)
        assertEquals("https://help.example/login/otn?lang=${DeviceUtil.getLocale(activity)}", help.dataString)

        // the server knows no session: it answers NEEDLOGIN, and the screen asks to log in
        waitFor("need-login popup") { latestPopup()?.isShowing == true }
        // The popup's message view must hold the need-login string.
        val popup = latestPopup()!!
        assertEquals(activity.getString(R.string.nloginglobal_signin_need_login), popup.findViewById<TextView>(android.R.id.message)!!.text.toString())
        // Without a session the number field keeps its unset pattern.
        assertEquals("---- ----", activity.binding.nidActivityOneTimeNumberOtn.text.toString())

        // one popup at a time: a new one replaces it
        activity.showPopup("second")
        // Showing a second popup dismisses the first.
        assertFalse(popup.isShowing)
        assertTrue(latestPopup()!!.isShowing)
        latestPopup()!!.dismiss()

        // The first popup is shown again so its positive button can be pressed, which opens the
        // login screen.
        popup.show()
        popup.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(NidLoginActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)

        // an answer by error code (as WRONG_AUTH is shown) has no title: its message is still shown
        activity.showErrorMessage(LoginErrorCode.OTNVIEW_WRONG_AUTH)
        shadowOf(Looper.getMainLooper()).idle()
        // A code with no title is shown as a toast of the code's text.
        assertEquals(LoginErrorCode.OTNVIEW_WRONG_AUTH.getValue(activity), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun confidentIdCheckIsThrottledForTenMinutesUnlessAsked() {
        loginDirectly("kid", "right-pw")
        // In seconds, the unit lastReqCheckConfidentId is compared in.
        val now = System.currentTimeMillis() / 1000
        // 60 s ago falls inside the ten-minute window. An unforced check returns null without
        // asking the server, while a forced one (second argument true) still answers.
        NidLoginPreferenceManager.lastReqCheckConfidentId = now - 60
        assertNull(NidRepository.checkConfidentId(app, false, listOf("kid"), true, null))
        assertNotNull(NidRepository.checkConfidentId(app, true, listOf("kid"), true, null))

        // Exactly 600 s ago is past the throttle, so the unforced check runs again.
        NidLoginPreferenceManager.lastReqCheckConfidentId = now - 600
        assertNotNull(NidRepository.checkConfidentId(app, false, listOf("kid"), true, null))
    }

    @Test
    fun nidNeloLogsReachTheLogCollectorThroughAppLogger() {
        LogTestSupport.start()
        NidNelo.error("nid sign-in failed", NeloException(IllegalStateException("bad token")))
        val end = System.currentTimeMillis() + 15_000
        // A short first wait, then a flush between waits until 15 s have passed, since the report
        // may still sit in AppLogger's queue.
        var report = LogCollector.await(200) { it.optString("body") == "nid sign-in failed" }
        while (report == null && System.currentTimeMillis() < end) {
            AppLogger.flush()
            report = LogCollector.await(300) { it.optString("body") == "nid sign-in failed" }
        }
        // The report keeps the ERROR level, the nid module and the wrapped exception's message.
        assertEquals("ERROR", report!!.getString("logLevel"))
        assertEquals("nid", report.getString("module"))
        assertTrue(report.getString("exception").contains("bad token"))
    }
}
