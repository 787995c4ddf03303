/*
 * Launches the guardian web screens, WebViewActivity, KidRegisterWebViewActivity and
 * DevWebViewActivity, with a URL in extra_url. It checks what each screen does around its page
 * through Robolectric's WebView shadow: the loaded URL and its query, the Cookie header, the
 * JavaScript object registered as native, the ErrorPageLayout shown for failed loads, and the
 * result code and intent each screen finishes with. Bridge and WebViewClient callbacks are called
 * directly on the main thread rather than from page script. Tests that need a session call signIn
 * first.
 */
package com.galredor.edu4k.screen

import android.app.Activity
import android.content.Intent
import android.content.res.Configuration
import android.provider.Settings
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.TextView
import app.localdata.BaseWebViewClient
import app.localdata.NativeBridge
import app.ui.WebViewActivityBase
import app.ui2.SettingsListFragment
import com.galredor.edu4k.R
import com.galredor.edu4k.common.JuniverSchoolPref
import com.galredor.edu4k.screen.WebTestSupport.error
import com.galredor.edu4k.screen.WebTestSupport.idle
import com.galredor.edu4k.screen.WebTestSupport.launch
import com.galredor.edu4k.screen.WebTestSupport.request
import com.galredor.edu4k.screen.WebTestSupport.signIn
import com.galredor.edu4k.screen.WebTestSupport.waitFor
import com.navercorp.nid.login.NidLoginManager
import com.navercorp.nid.login.cookie.NidCookieManager
import com.navercorp.nid.login.ui.NidLoginActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** The guardian web screens around their pages: URLs and headers, the JS bridge, errors and results. */
@RunWith(RobolectricTestRunner::class)
class WebScreensTest {
    /**
     * Clears any cookies a previous test's signIn left and fixes latestKidId at 3, the kid id the
     * expected URLs carry.
     */
    @Before
    fun setUp() {
        NidCookieManager.getInstance().removeAllCookie()
        JuniverSchoolPref.latestKidId = 3
    }

    private fun webView(activity: Activity) = activity.findViewById<WebView>(R.id.webView)!!
    /**
     * Reads what the screen passed to setResult, as the result code and the data intent.
     */
    private fun result(activity: Activity): Pair<Int, Intent?> =
        shadowOf(activity).resultCode to shadowOf(activity).resultIntent

    @Test
    fun otherUrlLoadsWithTheCookieHeaderAndKidId() {
        signIn()
        // The progress check URL loads as an ordinary page, so only kidId is appended: with kid 3
        // it gains ?kidId=3.
        val url = WebViewActivityBase.getProgressCheckUrl()
        val web = shadowOf(webView(launch(WebViewActivity::class.java, url)))
        assertEquals("$url?kidId=3", web.lastLoadedUrl)
        // The session cookie is sent as an explicit header on the load, so NID_SES is present
        // after signIn.
        assertTrue(web.lastAdditionalHttpHeaders["Cookie"]!!.contains("NID_SES="))
    }

    @Test
    fun mainUrlAsksForVerticalContentAndShowsTheSettingsList() {
        val activity = launch(WebViewActivity::class.java, WebViewActivityBase.getMainUrl())
        // The main URL adds verticalContent=true after kidId, and the screen shows the native
        // SettingsListFragment in frameLayout.
        assertEquals("${WebViewActivityBase.getMainUrl()}?kidId=3&verticalContent=true", shadowOf(webView(activity)).lastLoadedUrl)
        assertTrue(activity.supportFragmentManager.findFragmentById(R.id.frameLayout) is SettingsListFragment)
    }

    @Test
    fun openLoginWithoutSessionStartsTheSignInScreen() {
        // OPEN_LOGIN is passed in place of a URL. Without a session, the screen starts the login
        // activity for result under LOGIN_REQUEST and loads about:blank meanwhile.
        val activity = launch(WebViewActivity::class.java, WebViewActivity.OPEN_LOGIN)
        val started = shadowOf(activity).nextStartedActivityForResult
        assertEquals(WebViewActivity.LOGIN_REQUEST, started.requestCode)
        assertEquals(NidLoginActivity::class.java.name, started.intent.component!!.className)
        assertEquals("about:blank", shadowOf(webView(activity)).lastLoadedUrl)
    }

    @Test
    fun openSettingsShowsTheNativeListInUnityMode() {
        // OPEN_SETTINGS loads nothing into the WebView, so lastLoadedUrl stays null, and the list
        // fragment runs in Unity mode.
        val activity = launch(WebViewActivity::class.java, WebViewActivity.OPEN_SETTINGS)
        val list = activity.supportFragmentManager.findFragmentById(R.id.frameLayout) as SettingsListFragment
        assertTrue(list.isUnityMode())
        assertEquals(null, shadowOf(webView(activity)).lastLoadedUrl)
    }

    @Test
    fun introUrlHandsOverToKidRegistration() {
        val activity = launch(WebViewActivity::class.java, WebViewActivityBase.getIntroUrl())
        // The hand-off is posted, so the looper idles before the next started intent is read. That
        // intent carries the same intro URL.
        idle(100)
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(KidRegisterWebViewActivity::class.java.name, started.component!!.className)
        assertEquals(WebViewActivityBase.getIntroUrl(), started.getStringExtra("extra_url"))
    }

    @Test
    fun bridgeStoresTheKidAndReviewFinishesWithItsExtras() {
        val activity = launch(WebViewActivity::class.java, WebViewActivityBase.getSettingUrl())
        // The screen registers its NativeBridge under the name native. Calling its methods here
        // plays the part of the page's script calls.
        val bridge = shadowOf(webView(activity)).getJavascriptInterface("native") as NativeBridge
        // kidSelected stores the kid and sets finishType to normal without finishing the screen.
        bridge.kidSelected(true, 7)
        assertEquals(7, JuniverSchoolPref.latestKidId)
        assertEquals("normal", (activity as WebViewActivityBase).finishType)

        // reviewCurriculum finishes with RESULT_OK and returns its round id and image URL as
        // extras, under result type review.
        bridge.reviewCurriculum(true, 4, "https://img.example/sign.png")
        assertTrue(activity.isFinishing)
        val (code, data) = result(activity)
        assertEquals(Activity.RESULT_OK, code)
        assertEquals("review", data!!.getStringExtra("result_type"))
        assertEquals(4, data.getIntExtra("round_id", -1))
        assertEquals("https://img.example/sign.png", data.getStringExtra("url_string"))
    }

    @Test
    fun bridgeWebEventFinishesWithTheEvent() {
        val activity = launch(WebViewActivity::class.java, WebViewActivityBase.getSettingUrl())
        (shadowOf(webView(activity)).getJavascriptInterface("native") as NativeBridge).webEvent("paid", "{}")
        // webEvent finishes with result type web_event and passes the event's name and body
        // through unchanged.
        val data = result(activity).second!!
        assertEquals("web_event", data.getStringExtra("result_type"))
        assertEquals("paid", data.getStringExtra("event_name"))
        assertEquals("{}", data.getStringExtra("event_body"))
    }

    @Test
    fun bridgeOpensBrowserAndSettingsTogglesCloseButtonAndCancelLogsOut() {
        signIn()
        val activity = launch(WebViewActivity::class.java, WebViewActivityBase.getSettingUrl())
        val bridge = shadowOf(webView(activity)).getJavascriptInterface("native") as NativeBridge
        // The argument is percent-encoded twice, and the started intent carries it fully decoded,
        // space included.
        bridge.openNativeWebBrowser("https%253A%252F%252Fhelp.example%252Fa%2520b")
        assertEquals("https://help.example/a b", shadowOf(activity).nextStartedActivity.dataString)
        bridge.goAppSettings()
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(activity).nextStartedActivity.action)
        // With checkActivities(true), a start that no activity can handle fails. The next browser
        // request therefore finds no browser and shows the not_exist_browser toast.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true)
        bridge.openNativeWebBrowser("https://help.example")
        assertEquals(activity.getString(R.string.not_exist_browser), ShadowToast.getTextOfLatestToast())

        // false hides the header's backButton.
        bridge.nativeBrowserCloseButtonSetVisible(false)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.backButton)!!.visibility)
        // The logout finishes only after both looper runs and real time pass, so waitFor is used
        // instead of a single idle. The result type is still normal.
        bridge.cancelAgreement()
        waitFor("logout") { activity.isFinishing }
        assertFalse(NidLoginManager.isLoggedIn())
        assertEquals("normal", result(activity).second!!.getStringExtra("result_type"))
    }

    @Test
    fun receivedErrorShowsNotFoundAndRetryReloads() {
        val url = WebViewActivityBase.getSettingUrl()
        val activity = launch(WebViewActivity::class.java, url)
        val view = webView(activity)
        val client = shadowOf(view).webViewClient as BaseWebViewClient
        val page = activity.findViewById<ErrorPageLayout>(R.id.errorPageLayout)!!
        // a failed image on the page leaves the page
        client.onReceivedError(view, request("https://cdn.example/a.png", mainFrame = false), error(WebViewClient.ERROR_HOST_LOOKUP, "net::ERR_FAILED"))
        // An error for a sub-resource, not for the main frame, changes neither the loaded URL nor
        // the error page.
        assertEquals("$url?kidId=3", shadowOf(view).lastLoadedUrl)
        assertFalse(page.visibility == View.VISIBLE)

        // A main-frame host-lookup error blanks the WebView with about:blank and shows the
        // NOT_FOUND message.
        client.onReceivedError(view, request(url), error(WebViewClient.ERROR_HOST_LOOKUP, "net::ERR_FAILED"))
        assertEquals("about:blank", shadowOf(view).lastLoadedUrl)
        assertEquals(View.VISIBLE, page.visibility)
        assertEquals(activity.getString(R.string.error_not_found_title_desc),
            page.findViewById<TextView>(R.id.errorMessageTextView)!!.text.toString())

        // Retry hides the page and reloads the screen's URL with its kidId query.
        page.findViewById<View>(R.id.button)!!.performClick()
        assertEquals(View.GONE, page.visibility)
        assertEquals("$url?kidId=3", shadowOf(view).lastLoadedUrl)
    }

    @Test
    fun timeoutShowsTheTimeOutPageWhoseButtonGoesBack() {
        val activity = launch(WebViewActivity::class.java, WebViewActivityBase.getSettingUrl())
        val view = webView(activity)
        (shadowOf(view).webViewClient as BaseWebViewClient)
            .onReceivedError(view, request("https://x.example"), error(WebViewClient.ERROR_TIMEOUT, "timeout"))
        val page = activity.findViewById<ErrorPageLayout>(R.id.errorPageLayout)!!
        assertEquals(activity.getString(R.string.error_request_time_out_title_desc),
            page.findViewById<TextView>(R.id.errorMessageTextView)!!.text.toString())
        // On a web screen the time-out button finishes with result type normal instead of
        // retrying.
        page.findViewById<View>(R.id.button)!!.performClick()
        assertTrue(activity.isFinishing)
        assertEquals("normal", result(activity).second!!.getStringExtra("result_type"))
    }

    @Test
    fun headerBackButtonAndBackKeyFinishWithTheResultType() {
        val activity = launch(WebViewActivity::class.java, WebViewActivityBase.getSettingUrl())
        activity.findViewById<View>(R.id.backButton)!!.performClick()
        assertTrue(activity.isFinishing)
        assertEquals("normal", result(activity).second!!.getStringExtra("result_type"))

        val other = launch(WebViewActivity::class.java, WebViewActivityBase.getProgressCheckUrl())
        val client = shadowOf(webView(other)).webViewClient
        // After the visited-history update for the progress check URL, the back key finishes with
        // result type review instead of normal.
        client.doUpdateVisitedHistory(webView(other), WebViewActivityBase.getProgressCheckUrl(), false)
        @Suppress("DEPRECATION") other.onBackPressed()
        assertEquals("review", result(other).second!!.getStringExtra("result_type"))
    }

    /**
     * A 1280x800 landscape tablet at mdpi, so dp and pixels are equal in the size checks.
     */
    @Test
    @Config(qualifiers = "sw600dp-w1280dp-h800dp-land-mdpi")
    fun tabletKeepsA16to9BoxAcrossRotation() {
        val activity = launch(WebViewActivity::class.java, WebViewActivityBase.getSettingUrl())
        val params = { webView(activity).layoutParams }
        // In landscape the WebView height is fixed at 16:9 of the 1280 width: 1280 * 9 / 16 = 720.
        assertEquals(1280 * 9 / 16, params().height)
        // Called directly, so only the activity's own handling of the new portrait configuration
        // is exercised.
        activity.onConfigurationChanged(Configuration(activity.resources.configuration).apply {
            orientation = Configuration.ORIENTATION_PORTRAIT
        })
        // After rotating to portrait, the same 720 becomes the width, and the height fills the
        // parent.
        assertEquals(1280 * 9 / 16, params().width)
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, params().height)
    }

    @Test
    fun kidRegisterLoadsThePageAndTheEditPageFinishesWithKidEdit() {
        val url = WebViewActivityBase.getKidRegisterUrl()
        val activity = launch(KidRegisterWebViewActivity::class.java, url)
        // 500 ms of looper time passes before the loaded URL is read.
        idle(500)
        val view = webView(activity)
        assertEquals("$url?kidId=3", shadowOf(view).lastLoadedUrl)

        // A visit to the kid edit URL hides the WebView and finishes with result type kid_edit.
        shadowOf(view).webViewClient.doUpdateVisitedHistory(view, WebViewActivityBase.getKidRegisterEditUrl(), false)
        assertEquals(View.GONE, view.visibility)
        assertTrue(activity.isFinishing)
        assertEquals("kid_edit", result(activity).second!!.getStringExtra("result_type"))
    }

    @Test
    fun kidRegisterBridgeSelectsAndClosesWithKidRegister() {
        val activity = launch(KidRegisterWebViewActivity::class.java, WebViewActivityBase.getKidRegisterUrl())
        val bridge = shadowOf(webView(activity)).getJavascriptInterface("native") as NativeBridge
        bridge.reviewCurriculum(true, 1, "x") // not for this screen
        assertTrue(!activity.isFinishing)
        bridge.kidSelected(true, 9)
        // kidSelected stores kid 9, and closeKidsEdit then finishes with result type kid_register.
        bridge.closeKidsEdit()
        assertEquals(9, JuniverSchoolPref.latestKidId)
        assertEquals("kid_register", result(activity).second!!.getStringExtra("result_type"))
    }

    @Test
    fun devWithdrawalLogsOutAndRestartsTheSplash() {
        signIn()
        // With a null URL, the dev screen loads its own withdrawal page.
        val activity = launch(DevWebViewActivity::class.java, null)
        val view = webView(activity)
        assertEquals("https://m.kids-service.example/withdrawal", shadowOf(view).lastLoadedUrl)
        val client = shadowOf(view).webViewClient
        // Returning true means the client handles the navigation to the bye address itself: it
        // blanks the WebView, signs out and then restarts the app.
        assertTrue(client.shouldOverrideUrlLoading(view, request("https://kids-service.example/bye")))
        assertEquals("about:blank", shadowOf(view).lastLoadedUrl)
        waitFor("restart toast") { ShadowToast.getTextOfLatestToast() == activity.getString(R.string.dev_restart_app) }
        // The NID cookies are gone once the withdrawal has run.
        assertTrue(NidCookieManager.getInstance().getNaverCookie().isEmpty())
        // The restart intent comes after the toast, so another 500 ms passes before it is read.
        idle(500)
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(SplashActivity::class.java.name, started.component!!.className)
        // Both NEW_TASK and CLEAR_TASK must be set, so the splash starts in a fresh task. Any
        // other flags are masked out.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK,
            started.flags and (Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK))
    }

    @Test
    fun devBackButtonFinishesAfterTheBindingPass() {
        val activity = launch(DevWebViewActivity::class.java, null)
        // Clicked right after launch, the back button alone finishes the screen.
        activity.findViewById<View>(R.id.backButton)!!.performClick()
        assertTrue(activity.isFinishing)
    }
}
