/*
 * Runs the app's start from SplashActivity through AppHost, which launches activities, records
 * started intents and steps the main looper until a condition holds. Each test seeds SchoolServer
 * with users, kids or notices and may sign in with AppHost.login. It then checks which screens
 * started, which requests reached the servers and what JuniverSchoolPref holds. The count of
 * UnityPlayerActivity starts is the main signal: runUntil waits for the first start, and the extra
 * step loops that follow confirm that no second start, or no start at all, comes.
 */
package com.galredor.edu4k.screen

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.view.View
import android.webkit.CookieManager
import com.galredor.edu4k.R
import com.galredor.edu4k.common.JuniverSchoolPref
import com.galredor.edu4k.start.AppHost
import com.navercorp.nid.login.NidLoginManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubs.server.nlog.NlogPage
import stubs.server.school.SchoolServer

/** The app's start (SplashActivity as the launcher) against the stand-in servers. */
@RunWith(RobolectricTestRunner::class)
class SplashFlowTest {
    /**
     * Built with autoLaunch off. Only newUserReachesTheUnityScreen turns it on, before launching.
     */
    private val host = AppHost(autoLaunch = false)
    private val school = SchoolServer

    /**
     * Runs before each test, so the servers are up before any seeding or launch.
     */
    @Before
    fun servers() = AppHost.startServers()

    /**
     * Counts the UnityPlayerActivity intents the host recorded. A value of 1 after extra steps
     * shows the hand-off happened exactly once.
     */
    private fun unityStarts() = host.startsOf(UnityPlayerActivity::class.java).size

    /**
     * Switches the default network on or off through Robolectric's shadow of the application's
     * ConnectivityManager.
     */
    private fun network(on: Boolean) =
        shadowOf(host.app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).setDefaultNetworkActive(on)

    @Test
    fun newUserReachesTheUnityScreen() {
        host.autoLaunch = true
        val splash = host.launch()
        assertTrue(splash is SplashActivity)
        host.runUntil { host.top is UnityPlayerActivity }

        assertEquals(1, unityStarts())
        assertTrue(splash.isFinishing)
        // metadata and notices were fetched, and the nlog page set its cookies before the hand-off
        val paths = school.requests.map { it.requestUrl!!.encodedPath }
        // Matches on path endings, so the check holds whatever base path the requests carry.
        assertTrue(paths.any { it.endsWith("v1/school/user/metadata") } && paths.any { it.endsWith("v1/school/notices") })
        assertEquals(1, NlogPage.requests.size)
        // A positive registration date shows that the nlog step stored a timestamp in preferences.
        assertTrue(JuniverSchoolPref.nlogRegistrationDate > 0)
    }

    @Test
    fun userWithoutAgreementIsSentToTheAgreementPageAndComesBack() {
        // A user who has not agreed is sent to the agreement web page instead of Unity.
        school.addUser("carol", agreed = false)
        AppHost.login("carol")
        val splash = host.launch()
        host.runUntil { host.startsOf(WebViewActivity::class.java).isNotEmpty() }
        val page = host.startsOf(WebViewActivity::class.java).single()
        // The agreement page is opened through the same extra_url extra that the web screens read
        // their URL from.
        assertEquals("https://m.kids-school.example/agreement", page.getStringExtra("extra_url"))
        assertEquals(0, unityStarts())

        // On the page the parent agrees and picks the new kid; the page returns.
        school.user("carol")!!.agreed = true
        val kid = school.addKid("carol", "Mina")
        JuniverSchoolPref.latestKidId = kid
        // Feeds the web page's result back to the splash as RESULT_OK with result type normal. The
        // flow resumes from there and fetches the chosen kid before it starts Unity.
        shadowOf(splash).receiveResult(page, Activity.RESULT_OK, Intent().putExtra("result_type", "normal"))
        host.runUntil { unityStarts() == 1 }
        assertTrue(school.requests.any { it.requestUrl!!.encodedPath.endsWith("v1/school/kids/$kid") })
    }

    @Test
    fun signedInUsersNextStartSignsInSilentlyAndPicksTheOnlyKid() {
        school.addUser("gina", agreed = true)
        val kid = school.addKid("gina", "Hana")
        AppHost.login("gina")
        // the next start: the session cookies ended with the last process, the device token stays
        CookieManager.getInstance().removeSessionCookies(null)
        host.launch()
        host.runUntil { unityStarts() == 1 }
        // Extra steps after the first Unity start prove that no second start follows.
        repeat(50) { host.step() }
        assertEquals(1, unityStarts())
        assertTrue(NidLoginManager.isLoggedIn())
        // With one kid on the account, the flow picks it without asking, so latestKidId ends as
        // that kid.
        assertEquals(kid, JuniverSchoolPref.latestKidId)
        assertTrue(school.requests.any { it.requestUrl!!.encodedPath.endsWith("v1/agreement/check") })
    }

    @Test
    fun forceUpdateNoticeStopsTheFlow() {
        // A notice with forceYn Y stops the flow at its dialog. The 100 extra steps confirm that
        // Unity never starts.
        school.addNotice(1, "SYSTEM", "Update", "A new version is out", url = "https://store.example/edu4k", forceYn = "Y")
        host.launch()
        host.runUntil { host.dialog() != null }
        repeat(100) { host.step() }
        assertEquals(0, unityStarts())

        val dialog = host.dialog()!!
        assertTrue(host.texts(dialog.window!!.decorView).contains("A new version is out"))
        // The positive button starts an intent whose data is the notice's url, while the dialog
        // stays up so the flow cannot go on.
        dialog.findViewById<View>(R.id.positiveBtn)!!.performClick()
        host.step()
        assertEquals("https://store.example/edu4k", host.started.last().dataString)
        assertTrue(dialog.isShowing)
    }

    @Test
    fun totalNoticeDismissedGoesOnOnce() {
        // A notice with totalYn Y also blocks at its dialog until it is answered, but dismissing
        // it lets the flow continue.
        school.addNotice(2, "SYSTEM", "Notice", "Maintenance tonight", url = "https://notice.example/2", totalYn = "Y")
        host.launch()
        host.runUntil { host.dialog() != null }
        repeat(50) { host.step() }
        assertEquals(0, unityStarts())

        // The negative button dismisses the dialog. The 100 steps after the first Unity start
        // check that the dismissal leads to exactly one start.
        host.dialog()!!.findViewById<View>(R.id.negativeBtn)!!.performClick()
        host.runUntil { unityStarts() == 1 }
        repeat(100) { host.step() }
        assertEquals(1, unityStarts())
    }

    @Test
    fun noNetworkShowsTheErrorPageAndItsRetryGoesOn() {
        // The network is off before launch, so the splash shows its connectivity error page.
        network(false)
        val splash = host.launch()
        val page = splash.findViewById<View>(R.id.errorPageLayout)!!
        host.runUntil { page.visibility == View.VISIBLE }
        assertTrue(host.texts(page).contains(splash.getString(R.string.error_connectivity_issue_title_desc)))

        val button = page.findViewById<View>(R.id.button)!!
        button.performClick()  // still offline: the page stays
        assertEquals(View.VISIBLE, page.visibility)
        network(true)
        button.performClick()
        // Back online, the same click hides the page and the flow goes on to Unity.
        assertEquals(View.GONE, page.visibility)
        host.runUntil { unityStarts() == 1 }
        assertNotNull(school.requests.firstOrNull())
    }
}
