/*
 * Drives three sign-in screens under Robolectric against NidLoginServer: the one-time-number
 * activity reached from NidLoginInfoActivity, NidLogoutPopup with its three logout choices, and
 * NidSimpleLoginModalViewModel, which lists the ids stored on the device and logs in with a saved
 * token. Every test first logs in through loginDirectly from the base class. The assertions then
 * compare what the screen or view model shows with what NidLoginServer recorded, such as issued
 * numbers or session counts. The popup tests share logoutThroughPopup, and the simple-login tests
 * get a fresh view model from viewModel.
 */
package com.navercorp.nid.login

import android.app.Activity
import android.os.Looper
import androidx.appcompat.app.AppCompatActivity
import com.galredor.edu4k.common.JuniverSchoolPref
import com.navercorp.nid.account.NidAccountManager
import com.navercorp.nid.legacy.util.DeviceUtil
import com.navercorp.nid.login.api.LoginRequestReasonForStatistics
import com.navercorp.nid.login.callback.LogoutEventCallback
import com.navercorp.nid.login.cookie.NidCookieManager
import com.navercorp.nid.login.network.repository.NidRepository
import com.navercorp.nid.login.otn.ui.NidOneTimeNumberActivity
import com.navercorp.nid.login.popup.NidLogoutPopup
import com.navercorp.nid.login.ui.NidLoginInfoActivity
import com.navercorp.nid.login.ui.broadcast.NidBroadcastSender
import com.navercorp.nid.login.ui.viewmodel.NidSimpleLoginModalViewModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubs.server.login.NidLoginServer

/** The first commit's NID screens (one-time number, logout popup, simple-login view model) against the stand-in server. */
@RunWith(RobolectricTestRunner::class)
class NidScreensTest : NidServerTestBase() {

    /**
     * Formats an issued number the way the screen shows it, with a space after the fourth
     * character: "12345678" becomes "1234 5678". A number shorter than eight characters makes
     * substring throw.
     */
    private fun shown(number: String) = "${number.substring(0, 4)} ${number.substring(4, 8)}"

    @Test
    fun oneTimeNumberShowsTheIssuedNumberAndANewOneAfterExpiry() {
        loginDirectly("kid", "right-pw")
        // A short lifetime lets the first number expire while the test runs, so the activity has
        // to ask NidLoginServer for a second one.
        NidLoginServer.otnLifetimeSeconds = 2
        val info = Robolectric.buildActivity(NidLoginInfoActivity::class.java).setup().get()
        // The button only starts an activity. The Intent it sent is taken from the shadow and used
        // to build the one-time-number activity, so that activity gets the same extras.
        info.oneTimeNumberButton.performClick()
        val started = shadowOf(info).nextStartedActivity
        val activity = Robolectric.buildActivity(NidOneTimeNumberActivity::class.java, started).setup().get()

        // The wait needs both facts at once: exactly one number has been issued, and the screen
        // shows that same number formatted by shown.
        waitFor("first number") { NidLoginServer.issuedNumbers.size == 1 && activity.binding.nidActivityOneTimeNumberOtn.text.toString() == shown(NidLoginServer.issuedNumbers[0]) }
        assertTrue(activity.binding.nidActivityOneTimeNumberDescription.text.toString().contains("kid"))

        // A second issued number, now on screen, shows the activity replaced the expired number
        // instead of keeping the first.
        waitFor("renewed number") { NidLoginServer.issuedNumbers.size == 2 && activity.binding.nidActivityOneTimeNumberOtn.text.toString() == shown(NidLoginServer.issuedNumbers[1]) }
        activity.finish()
    }

    /**
     * Opens the popup for the current full id on a fresh info activity and lets check pick a
     * choice (an empty lambda leaves the choices as they are). It then presses OK and asserts a
     * successful logout: the callbacks fire in the order start, then result true, no one is logged
     * in, and NidLoginServer has one session fewer. It returns the accounts left on the device, so
     * each caller can see what its choice removed.
     */
    private fun logoutThroughPopup(check: (NidLogoutPopup) -> Unit): List<String> {
        val info = Robolectric.buildActivity(NidLoginInfoActivity::class.java).setup().get()
        val events = mutableListOf<String>()
        // Read before logout so the final check can demand that exactly one session ended.
        val sessions = NidLoginServer.sessionCount()
        // The !! fails when no one is logged in, so every caller logs in first.
        val popup = NidLogoutPopup(info, NidLoginManager.getNaverFullId()!!, object : LogoutEventCallback {
            override fun onLogoutStart() { events += "start" }
            override fun onLogoutResult(success: Boolean) { events += "result $success" }
        })
        popup.show()
        check(popup)
        popup.findViewById<android.view.View>(R.id.nid_logout_popup_button_ok)!!.performClick()
        // Logout completes asynchronously, so both callbacks must have arrived before anything is
        // asserted.
        waitFor("popup logout") { events.size == 2 }
        // Runs whatever is still queued on the main looper, so work posted there lands before the
        // assertions.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf("start", "result true"), events)
        assertFalse(NidLoginManager.isLoggedIn())
        assertEquals(sessions - 1, NidLoginServer.sessionCount())
        return NidAccountManager.getAccountList()!!
    }

    @Test
    fun logoutPopupPlainLogoutKeepsTheDeviceIdAndClearsTheChosenKid() {
        loginDirectly("kid", "right-pw")
        // Set to 7 so the test can see logout reset it to -1.
        JuniverSchoolPref.latestKidId = 7
        // A plain logout keeps the account on the device, so kid is still listed.
        assertEquals(listOf("kid"), logoutThroughPopup { })
        // Exactly two broadcasts, started and then finished, in that order.
        assertEquals(listOf("com.nhn.android.nid.logout.started", "com.nhn.android.nid.logout.finished"), broadcasts)
        assertEquals(-1, JuniverSchoolPref.latestKidId)
    }

    @Test
    fun logoutPopupRemoveIdDropsOnlyThatId() {
        NidLoginServer.addAccount("mom", "mom-pw")
        loginDirectly("mom", "mom-pw")
        // kid logs in last, so kid is the id the popup logs out. Remove-id then drops kid and
        // leaves mom.
        loginDirectly("kid", "right-pw")
        val left = logoutThroughPopup { it.findViewById<android.view.View>(R.id.nid_logout_popup_view_remove_id)!!.performClick() }
        assertEquals(listOf("mom"), left)
        assertEquals(listOf("com.nhn.android.nid.logout.started", "com.nhn.android.nid.logout.finished"), broadcasts)
    }

    @Test
    fun logoutPopupRemoveAllDropsEveryId() {
        NidLoginServer.addAccount("mom", "mom-pw")
        loginDirectly("mom", "mom-pw")
        loginDirectly("kid", "right-pw")
        val left = logoutThroughPopup { it.findViewById<android.view.View>(R.id.nid_logout_popup_view_remove_all)!!.performClick() }
        // Remove-all leaves no account on the device, not even the one that was not logged in.
        assertTrue(left.isEmpty())
    }

    /**
     * Each call builds its own activity, and with it a new ViewModelStore, so every test gets a
     * fresh view model.
     */
    private fun viewModel(): NidSimpleLoginModalViewModel {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        return androidx.lifecycle.ViewModelProvider(activity).get(NidSimpleLoginModalViewModel::class.java)
    }

    @Test
    fun simpleLoginListsDeviceIdsLoggedInFirstAndLogsInOneByToken() {
        NidLoginServer.addAccount("mom", "mom-pw")
        loginDirectly("kid", "right-pw")
        // mom logs in after kid, so mom is the logged-in id and is listed first: (mom, true),
        // (kid, false).
        loginDirectly("mom", "mom-pw")
        val vm = viewModel()
        vm.fetchSimpleLoginIdList()
        assertEquals(listOf("mom" to true, "kid" to false), vm.simpleLoginIdList.value!!.map { it.fullId to it.isLoggedIn })

        val kid = vm.simpleLoginIdList.value!!.first { it.fullId == "kid" }
        vm.loginByToken(kid, DeviceUtil.getUniqueDeviceId(app), "en_US", LoginRequestReasonForStatistics.SIMPLE_LOGIN, NidBroadcastSender(app))
        waitFor("token login") { vm.isLoginCompleted.value == true }

        assertEquals("kid", NidLoginManager.getEffectiveId())
        // After the switch, the order follows the new logged-in id: kid moves to the front and mom
        // is marked logged out.
        assertEquals(listOf("kid" to true, "mom" to false), vm.simpleLoginIdList.value!!.map { it.fullId to it.isLoggedIn })
        // Uses contains rather than equals because the earlier logins in this test broadcast as
        // well.
        assertTrue(broadcasts.contains("com.nhn.android.nid.login.finished"))
    }

    @Test
    fun simpleLoginWithARevokedTokenTakesTheExpiredPath() {
        loginDirectly("kid", "right-pw")
        // Revokes kid's token on the server and removes the cookie, while kid stays listed so
        // fetchSimpleLoginIdList still offers it.
        NidRepository.deleteToken(app, "kid", NidAccountManager.getToken("kid"), NidAccountManager.getTokenSecret("kid"), true, null)
        NidCookieManager.getInstance().removeNidCookie()
        val vm = viewModel()
        vm.fetchSimpleLoginIdList()

        // single() also asserts that kid is the only listed id. This call passes a null statistics
        // reason.
        vm.loginByToken(vm.simpleLoginIdList.value!!.single(), DeviceUtil.getUniqueDeviceId(app), "en_US", null, NidBroadcastSender(app))
        // Waits on isExpiredToken, because isLoginCompleted stays false on this path.
        waitFor("token refused") { vm.isExpiredToken.value == true }

        // The refused login leaves the id and a sign-in-again message for the prompt, leaves no
        // one logged in, and removes kid's stored token.
        assertEquals("kid", vm.id)
        assertEquals("Please sign in again.", vm.message)
        assertFalse(vm.isLoginCompleted.value!!)
        assertFalse(NidLoginManager.isLoggedIn())
        assertNull(NidAccountManager.getToken("kid"))
    }
}
