/*
 * Runs the NID login SDK against the local login server. NidServerTestBase resets the server with
 * one account, clears the NID cookies and records the SDK's login and logout local broadcasts by
 * action; waitFor drives the main looper until a condition holds. NidLoginFlowTest signs in
 * through NidLoginActivity, through NidRepository directly or through silent SSO with the stored
 * token. It checks cookies, stored tokens, server counters, callbacks and broadcast order after a
 * right or wrong password, an empty field, SSO and logout.
 */
package com.navercorp.nid.login

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Looper
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import org.robolectric.RuntimeEnvironment
import com.navercorp.nid.NidAppContext
import com.navercorp.nid.account.NidAccountManager
import com.navercorp.nid.login.api.model.LoginResult
import com.navercorp.nid.login.broadcast.NidStateCallback
import com.navercorp.nid.login.callback.LogoutEventCallback
import com.navercorp.nid.login.callback.SSOLoginCallback
import com.navercorp.nid.login.cookie.NidCookieManager
import com.navercorp.nid.login.ext.registerReceiver
import com.navercorp.nid.login.ext.unregisterReceiver
import com.navercorp.nid.login.network.repository.NidRepository
import com.navercorp.nid.login.referrer.NidLoginEntryPoint
import java.time.Duration
import com.navercorp.nid.login.ui.NidLoginActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubs.server.login.NidLoginServer

/** The stand-in login server with one account ("kid" / "right-pw"), a clean session and a broadcast recorder. */
abstract class NidServerTestBase {
    protected val app: Context = RuntimeEnvironment.getApplication()
    /**
     * Actions in arrival order. Tests compare the whole list, so any extra or reordered broadcast
     * fails them.
     */
    protected val broadcasts = mutableListOf<String>()
    private val recorder = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) { broadcasts += intent.action!! }
    }

    @Before
    fun setUpServer() {
        NidAppContext.init(app)
        // Reset comes before the account is added, so each test starts with one account and no
        // sessions or tokens on the server.
        NidLoginServer.reset()
        NidLoginServer.start()
        NidLoginServer.addAccount("kid", "right-pw")
        // Clears cookies left by an earlier test. Otherwise isLoggedIn, which follows the session
        // cookie, would already be true.
        NidCookieManager.getInstance().removeAllCookie()
        // Registers four actions with the com.nhn.android.nid. prefix; for example, login.started
        // becomes com.nhn.android.nid.login.started.
        val filter = IntentFilter().apply {
            listOf("login.started", "login.finished", "logout.started", "logout.finished").forEach { addAction("com.nhn.android.nid.$it") }
        }
        LocalBroadcastManager.getInstance(app).registerReceiver(recorder, filter)
    }

    @After
    fun tearDownServer() {
        LocalBroadcastManager.getInstance(app).unregisterReceiver(recorder)
        // Removes any NidStateCallback receiver a test registered, so it sees nothing from later
        // tests.
        NaverLoginSdk.unregisterReceiver(app)
    }

    /** Runs the main looper (its clock moving on) until [condition] holds. */
    protected fun waitFor(what: String, condition: () -> Boolean) {
        // A 20 s real-time deadline. Each round moves the looper clock 50 ms and sleeps 20 ms so
        // that background calls can post their answers.
        val end = System.currentTimeMillis() + 20_000
        while (!condition()) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            if (System.currentTimeMillis() > end) fail("timed out waiting for $what")
            Thread.sleep(20)
        }
    }

    /** Logs in through NidRepository.login as the login screen does (keeps session and device token). */
    protected fun loginDirectly(id: String, password: String) {
        val result = NidRepository.login(app, id, password, null, null, true, true, NidLoginEntryPoint.LOGIN_VIEW, null)
        // A null result fails here with a NullPointerException rather than an assertion message.
        assertTrue(result!!.isLoginSuccess)
    }
}

/** Sign-in through NidLoginManager / the stand-in login screen and NidRepository, against the stand-in server. */
@RunWith(RobolectricTestRunner::class)
class NidLoginFlowTest : NidServerTestBase() {

    private fun loginOnScreen(id: String, password: String): NidLoginActivity {
        // setup() brings the screen to resumed before the fields are filled in.
        val activity = Robolectric.buildActivity(NidLoginActivity::class.java).setup().get()
        activity.idField.setText(id)
        activity.passwordField.setText(password)
        activity.loginButton.performClick()
        // Success finishes the activity, and failure keeps it open with a message, so either one
        // ends the wait.
        waitFor("login answer") { activity.isFinishing || activity.messageView.text.isNotEmpty() }
        return activity
    }

    @Test
    fun rightPasswordLogsInStoresSessionAndTokenAndReturnsOk() {
        val activity = loginOnScreen("kid", "right-pw")

        assertTrue(activity.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        // RESULT_OK with no result_type extra is the plain success answer.
        assertNull(shadowOf(activity).resultIntent.getStringExtra("result_type"))
        assertTrue(NidLoginManager.isLoggedIn())
        assertEquals("kid", NidLoginManager.getEffectiveId())
        assertEquals("kid", NidLoginManager.getNaverFullId())
        // The session cookie NID_SES must be stored after a screen login.
        assertTrue(NidCookieManager.getInstance().getCookie("https://.naver.com").contains("NID_SES="))
        assertNotNull(NidAccountManager.getToken("kid"))
        // Login leaves exactly one device token on the server for the account.
        assertEquals(1, NidLoginServer.tokenCount("kid"))
        // Only the login pair is broadcast, started before finished.
        assertEquals(listOf("com.nhn.android.nid.login.started", "com.nhn.android.nid.login.finished"), broadcasts)
    }

    @Test
    fun wrongPasswordIsRefusedWithTheServersMessage() {
        val activity = loginOnScreen("kid", "wrong-pw")

        assertFalse(activity.isFinishing)
        // The screen shows the server's own refusal text unchanged.
        assertEquals("The ID or password is wrong.", activity.messageView.text.toString())
        assertFalse(NidLoginManager.isLoggedIn())
        assertNull(NidLoginManager.getEffectiveId())
        assertNull(NidAccountManager.getToken("kid"))
    }

    @Test
    fun emptyFieldIsRefusedWithoutAsking() {
        val activity = Robolectric.buildActivity(NidLoginActivity::class.java).setup().get()
        activity.idField.setText("kid")
        activity.loginButton.performClick()

        assertEquals(app.getString(R.string.nid_stub_login_password_empty), activity.messageView.text.toString())
        // The empty password is caught on the screen, so no session reaches the server and no
        // broadcast is sent.
        assertEquals(0, NidLoginServer.sessionCount())
        assertTrue(broadcasts.isEmpty())
    }

    private fun sso(): Pair<Boolean, LoginResult?> {
        // A plain Activity is enough as the caller, since SSO needs no login screen.
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        var started = false
        var finished: Pair<Boolean, LoginResult?>? = null
        NidLoginManager.nonBlockingSsoLogin(activity, object : SSOLoginCallback {
            override fun onSSOLoginStarted() { started = true }
            override fun onSSOLoginFinished(success: Boolean, result: LoginResult?) { finished = success to result }
        })
        waitFor("SSO answer") { finished != null }
        assertTrue(started)
        // The success flag and result as a pair; for example, false to null when no token is
        // stored.
        return finished!!
    }

    @Test
    fun ssoWithTheStoredTokenRestoresTheSession() {
        loginOnScreen("kid", "right-pw")
        // Removing only the NID cookie ends the session but keeps the device token, which SSO then
        // uses.
        NidCookieManager.getInstance().removeNidCookie()
        assertFalse(NidLoginManager.isLoggedIn())

        val (success, result) = sso()

        assertTrue(success)
        assertEquals("kid", result!!.effectiveId)
        assertTrue(NidLoginManager.isLoggedIn())
        // Two sessions: the one from the screen login and the one SSO created.
        assertEquals(2, NidLoginServer.sessionCount())
    }

    @Test
    fun ssoWithoutATokenFinishesFalse() {
        assertEquals(false to null, sso())
        assertFalse(NidLoginManager.isLoggedIn())
    }

    @Test
    fun ssoWithADeletedTokenFails() {
        loginOnScreen("kid", "right-pw")
        NidCookieManager.getInstance().removeNidCookie()
        // The token is deleted on the server but stays on the device, so SSO presents a token the
        // server rejects.
        val deleted = NidRepository.deleteToken(app, "kid", NidAccountManager.getToken("kid"), NidAccountManager.getTokenSecret("kid"), true, null)
        assertTrue(deleted!!.isLoginSuccess)
        // Deletion leaves the server with no token for the account.
        assertEquals(0, NidLoginServer.tokenCount("kid"))

        val (success, result) = sso()

        assertFalse(success)
        // The server's error code reaches the caller through the result's values.
        assertEquals("INVALID_TOKEN", result!!.getValue("error"))
        assertFalse(NidLoginManager.isLoggedIn())
    }

    @Test
    fun logoutClearsCookiesAndSendsTheBroadcasts() {
        loginOnScreen("kid", "right-pw")
        // Cleared so that only the logout broadcasts are compared.
        broadcasts.clear()
        val events = mutableListOf<String>()

        NidLoginManager.logout(app, object : LogoutEventCallback {
            override fun onLogoutStart() { events += "start" }
            override fun onLogoutResult(success: Boolean) { events += "result $success" }
        })
        // Both callbacks must arrive, the start before the result.
        waitFor("logout result") { events.size == 2 }

        assertEquals(listOf("start", "result true"), events)
        assertFalse(NidLoginManager.isLoggedIn())
        assertNull(NidLoginManager.getEffectiveId())
        assertFalse(NidCookieManager.getInstance().getNidCookie(true).contains("NID_"))
        // Logout also ends the session on the server, not only the local cookies.
        assertEquals(0, NidLoginServer.sessionCount())
        assertEquals(listOf("com.nhn.android.nid.logout.started", "com.nhn.android.nid.logout.finished"), broadcasts)
        // an explicit logout also ends silent login
        assertEquals(false to null, sso())
    }

    @Test
    fun registeredStateCallbackSeesLoginAndLogout() {
        val seen = mutableListOf<String>()
        // Registered for the whole test, while tearDownServer removes it afterwards.
        NaverLoginSdk.registerReceiver(app, object : NidStateCallback {
            override fun onLoginStart(type: String, desc: String) { seen += "login start" }
            override fun onLoginFinish(result: String) { seen += "login $result" }
            override fun onLoginFinish(result: Boolean, type: String, desc: String) { seen += "login finished $result" }
            override fun onLogoutStart(type: String, desc: String) { seen += "logout start" }
            override fun onLogoutFinish() { seen += "logout finished" }
        })

        loginOnScreen("kid", "right-pw")
        // Running the looper lets the pending login broadcasts reach the callback before logout
        // starts, which keeps the recorded order fixed.
        shadowOf(Looper.getMainLooper()).idle()
        var done = false
        NidLoginManager.logout(app, object : LogoutEventCallback {
            override fun onLogoutStart() {}
            override fun onLogoutResult(success: Boolean) { done = true }
        })
        waitFor("logout") { done }
        // The logout broadcasts are delivered on the looper, so it is run before the list is
        // checked.
        shadowOf(Looper.getMainLooper()).idle()

        // onLoginFinish(String) receives the signed-in id, which gives "login kid".
        assertEquals(listOf("login start", "login kid", "login finished true", "logout start", "logout finished"), seen)
    }
}
