/*
 * Exercises the UnityPlayerActivity methods that open pages or call servers, with AppHost also
 * starting its local servers for sign-in, kid data and school API requests. Pages follow a fixed
 * order. Unity's call starts a WebViewActivity, and from there the sign-in screen. The test starts
 * that screen, acts on it and waits for it to finish. It then hands the result back with
 * returnResult or receiveResult, and only then does Unity's callback fire. Observers registered
 * beforehand collect what the Unity side is told while a page is open. SchoolServer holds the
 * users, kids, injected failures and social agreements that the tests seed and inspect.
 */
package com.galredor.edu4k.keep

import android.app.Activity
import android.content.Intent
import android.util.Base64
import android.view.View
import android.webkit.WebView
import androidx.recyclerview.widget.RecyclerView
import app.localdata.NativeBridge
import app.ui.WebViewActivityBase
import app.ui2.SettingsListFragment
import com.galredor.edu4k.R
import com.galredor.edu4k.common.JuniverSchoolPref
import com.galredor.edu4k.plugin.AppSettingsChangedCallback
import com.galredor.edu4k.plugin.GetUserInfoDataCallback
import com.galredor.edu4k.plugin.ObserveForLoginInfoChangedCallback
import com.galredor.edu4k.plugin.ObserveForUnityControlCallback
import com.galredor.edu4k.plugin.OpenNativeLoginViewCallback
import com.galredor.edu4k.plugin.OpenParentReviewForCurriculumPage
import com.galredor.edu4k.plugin.OpenSettingsPage
import com.galredor.edu4k.plugin.OpenTermsForSocialStatisticsCallback
import com.galredor.edu4k.plugin.RequestAPICallback
import com.galredor.edu4k.plugin.SceneEventCallback
import com.galredor.edu4k.plugin.TextImageRecognitionCallback
import com.galredor.edu4k.plugin.WebEventCallback
import com.galredor.edu4k.screen.UnityPlayerActivity
import com.galredor.edu4k.screen.WebViewActivity
import com.galredor.edu4k.start.AppHost
import com.google.gson.JsonParser
import com.navercorp.nid.login.NidLoginManager
import com.navercorp.nid.login.ui.NidLoginActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import settings.SettingsAdapter
import stubs.server.login.NidLoginServer
import stubs.server.school.SchoolServer
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import javax.imageio.ImageIO

/** The page side of the Unity bridge, against the school stand-in server, called as Unity calls it. */
@RunWith(RobolectricTestRunner::class)
class UnityPagesTest {
    /**
     * The servers are started as the host is built, before the Unity screen starts.
     */
    private val host = AppHost(autoLaunch = false).also { AppHost.startServers() }
    private val unity = host.start(Intent(host.app, UnityPlayerActivity::class.java)) as UnityPlayerActivity
    private val school = SchoolServer

    /** A signed-in parent who agreed, with one kid chosen; returns the kid's id. */
    private fun parentWithKid(): Int {
        school.addUser("dan", agreed = true)
        AppHost.login("dan")
        // addKid returns the new id, which is also stored as the latest kid, so later user-info
        // and API calls have a kid chosen.
        return school.addKid("dan", "Joon").also { JuniverSchoolPref.latestKidId = it }
    }

    /** The web page Unity opened returns [type] (and [extras]). */
    private fun pageReturns(type: String, extras: Intent.() -> Unit = {}): Intent {
        // Stepping first lets Unity's call start the page. The result, with result_type, then goes
        // straight to the Unity screen without the page ever running.
        host.step()
        val page = host.startsOf(WebViewActivity::class.java).last()
        shadowOf(unity).receiveResult(page, Activity.RESULT_OK, Intent().putExtra("result_type", type).apply(extras))
        return page
    }

    /** Unity's openNativeLoginView: the web screen opens the sign-in screen, where [account] is typed (null: backs out). */
    private fun nativeLogin(account: String?): Pair<Boolean, String> {
        var answer: Pair<Boolean, String>? = null
        unity.openNativeLoginView(object : OpenNativeLoginViewCallback {
            override fun onComplete(isLoggedIn: Boolean, userInfo: String) { answer = isLoggedIn to userInfo }
        })
        host.step()
        val web = host.start(host.startsOf(WebViewActivity::class.java).last())
        host.step()
        val login = host.start(host.startsOf(NidLoginActivity::class.java).last()) as NidLoginActivity
        // Backing out and a typed sign-in both finish the screen. The password follows the
        // account-pw form that NidLoginServer.addAccount was given.
        if (account == null) {
            @Suppress("DEPRECATION") login.onBackPressed()
        } else {
            login.idField.setText(account); login.passwordField.setText("$account-pw"); login.loginButton.performClick()
        }
        // Results travel back one screen at a time: from sign-in to the web screen, then from the
        // web screen to Unity, each only once the sender is finishing.
        host.runUntil { login.isFinishing }
        host.returnResult(login, web)
        host.runUntil { web.isFinishing }
        host.returnResult(web, unity)
        host.runUntil { answer != null }
        return answer!!
    }

    @Test
    fun nativeLoginAnswersEachTypedAccountsOwnKidAndFalseWhenBackedOut() {
        val infos = mutableListOf<String>()
        unity.observeForLoginInfoChanged(object : ObserveForLoginInfoChangedCallback { override fun onComplete(info: String) { infos += info } })
        // The second account shows that the answer follows the newly typed account and not the kid
        // from the first sign-in.
        for ((account, kid) in listOf("erin" to "Mina", "finn" to "Joon")) {
            NidLoginServer.addAccount(account, "$account-pw")
            school.addUser(account, agreed = true)
            school.addKid(account, kid)
            val (loggedIn, json) = nativeLogin(account)
            assertTrue(loggedIn)
            assertEquals(kid, JsonParser.parseString(json).asJsonObject["nickname"].asString)
            // the kid that changed reaches the login-info observer too
            assertEquals(json, infos.last())
            // Logging out resets latestKidId to -1, and the loop waits for that so the next
            // sign-in starts with no kid chosen.
            NidLoginManager.logout(host.app, null)
            host.runUntil { JuniverSchoolPref.latestKidId == -1 }
        }
        // Backing out of sign-in answers false with empty user info.
        assertEquals(false to "", nativeLogin(null))
    }

    /** What Unity's observers get while Unity opens [url] in the web screen, [use] acts on it, and it returns. */
    private fun observed(url: String, use: (WebViewActivity) -> Unit): List<String> {
        val seen = mutableListOf<String>()
        unity.observeForAppSettingsChanged(object : AppSettingsChangedCallback {
            override fun onComplete(useMeteredNetwork: String, playBackgroundSound: String, languageKey: String) { seen += "settings $useMeteredNetwork $playBackgroundSound $languageKey" }
        })
        unity.observeForUnityControl(object : ObserveForUnityControlCallback { override fun onComplete(message: String) { seen += message } })
        unity.observeForSceneEvent(object : SceneEventCallback { override fun onComplete(sceneName: String, body: String) { seen += "scene $sceneName $body" } })
        unity.observeForWebEvent(object : WebEventCallback { override fun onComplete(eventName: String, eventBody: String) { seen += "web $eventName $eventBody" } })
        // The host's handle on the Unity activity is used to pause it while the page is open and
        // resume it afterwards, as switching screens does.
        val screen = host.activities.single { it.get() === unity }
        unity.openWebURL(url)
        host.step()
        val page = host.start(host.startsOf(WebViewActivity::class.java).last()) as WebViewActivity
        screen.pause()
        use(page)
        host.runUntil { page.isFinishing }
        host.returnResult(page, unity)
        screen.resume()
        return seen
    }

    /** The settings list's row at [position] on [page], made and bound as the list does. */
    private fun row(page: WebViewActivity, position: Int): View {
        val list = page.supportFragmentManager.findFragmentById(R.id.frameLayout) as SettingsListFragment
        val recycler = list.requireView().findViewById<RecyclerView>(R.id.parentsettingRecyclerView)!!
        val adapter = recycler.adapter as SettingsAdapter
        // The row is created and bound through the adapter directly, so the test gets a view at
        // any position whether or not the list laid it out.
        return adapter.onCreateViewHolder(recycler, adapter.getItemViewType(position)).also { adapter.onBindViewHolder(it, position) }.itemView
    }

    @Test
    fun pageResultsReachUnitysObservers() {
        JuniverSchoolPref.latestKidId = 4
        JuniverSchoolPref.isPlayBackgroundSound = true
        JuniverSchoolPref.useMeteredNetwork = false
        val switch = { page: WebViewActivity, position: Int -> row(page, position).findViewById<View>(R.id.lteSwitchBtn)!!.performClick() }
        // Settings are reported in the order useMeteredNetwork, playBackgroundSound, languageKey.
        // With background sound turned off and mobile data turned on, the report is "on off ko",
        // followed by stop-backgroundSound.
        assertEquals(listOf("settings on off ko", "stop-backgroundSound"), observed(WebViewActivity.OPEN_SETTINGS) {
            switch(it, 1)  // background sound off
            switch(it, 3)  // mobile data on
            it.findViewById<View>(R.id.parentSettingCloseBtn)!!.performClick()
        })
        // Deleting content data asks for confirmation first, so the test steps to show the dialog
        // and then confirms it. When background sound is on, start-backgroundSound comes last.
        assertEquals(listOf("settings on on ko", "clear-downloadedCache", "start-backgroundSound"), observed(WebViewActivity.OPEN_SETTINGS) {
            switch(it, 1)  // background sound on again
            row(it, 4).findViewById<View>(R.id.contentDataDeleteTextView)!!.performClick()
            host.step()
            it.findViewById<View>(R.id.confirmButton)!!.performClick()
        })
        assertEquals(listOf("settings on on ko", "scene manageLock {\"sceneOption\":\"\"}", "start-backgroundSound"),
            observed(WebViewActivity.OPEN_SETTINGS) { row(it, 2).performClick() })
        assertEquals(listOf("settings on on ko", "web paid {\"n\":1}", "start-backgroundSound"), observed(WebViewActivityBase.getSettingUrl()) {
            (shadowOf(it.findViewById<WebView>(R.id.webView)).getJavascriptInterface("native") as NativeBridge).webEvent("paid", "{\"n\":1}")
        })
    }

    @Test
    fun settingsAnswerOnceWhenTheSettingsScreenReturns() {
        JuniverSchoolPref.latestKidId = 4
        val answers = mutableListOf<Boolean>()
        unity.openSettingsPage(object : OpenSettingsPage { override fun onComplete(isBackground: Boolean) { answers += isBackground } })
        // The page opens with extra_url "OPEN_SETTINGS". A second settings result does not add a
        // second answer, so Unity is answered once, with true.
        assertEquals("OPEN_SETTINGS", pageReturns("settings").getStringExtra("extra_url"))
        pageReturns("settings")
        assertEquals(listOf(true), answers)
    }

    @Test
    fun reviewPageAnswersTheReviewJson() {
        JuniverSchoolPref.latestKidId = 4
        var answer: Pair<Boolean, String>? = null
        unity.openParentReviewForCurriculumPage(3, 12, object : OpenParentReviewForCurriculumPage {
            override fun onComplete(isSuccess: Boolean, reviewData: String) { answer = isSuccess to reviewData }
        })
        // The page is opened for round 12. The answer's JSON combines the stored kid 4, round_id
        // and url_string, the last as signature.
        val page = pageReturns("review") { putExtra("round_id", 12); putExtra("url_string", "https://sign.example/12.png") }
        assertEquals(WebViewActivityBase.parentReviewUrl() + "?round=12", page.getStringExtra("extra_url"))
        assertEquals(true to """{"kidId":4,"round":12,"signature":"https://sign.example/12.png"}""", answer)
    }

    @Test
    fun userInfoIsTheChosenKidOrFalseWithoutOne() {
        val answers = mutableListOf<Pair<Boolean, String>>()
        val callback = object : GetUserInfoDataCallback { override fun onComplete(isValid: Boolean, userData: String) { answers += isValid to userData } }
        unity.getUserInfo(callback)
        // Without a signed-in parent and kid, the answer is false with empty data, and it comes
        // before any stepping.
        assertEquals(false to "", answers.single())

        val kid = parentWithKid()
        unity.getUserInfo(callback)
        // With a kid chosen, the answer arrives asynchronously, after the user-info request.
        host.runUntil { answers.size == 2 }
        assertTrue(answers[1].first)
        val json = JsonParser.parseString(answers[1].second).asJsonObject
        assertEquals(kid, json["id"].asInt)
        assertEquals("Joon", json["nickname"].asString)
    }

    @Test
    fun schoolApiAnswersSuccessOrFailWithTheErrorCode() {
        parentWithKid()
        val answers = mutableListOf<List<String>>()
        val callback = object : RequestAPICallback {
            override fun onComplete(requestKey: String, apiResult: String, httpStatusCode: String, errorCode: String, errorMessage: String, jsonResponseString: String) {
                answers += listOf(requestKey, apiResult, httpStatusCode, errorCode)
            }
        }
        unity.requestSchoolAPI("k1", "/v1/school/kids", "GET", null, "", callback)
        host.runUntil { answers.size == 1 }
        // The next request to that path fails with HTTP 400 and error code 123. The path is given
        // without the leading slash used in the request.
        school.failNext("v1/school/kids", 400, "123")
        unity.requestSchoolAPI("k2", "/v1/school/kids", "GET", null, "", callback)
        host.runUntil { answers.size == 2 }
        // On success only the key, result and status are checked; the error code is not.
        assertEquals(listOf("k1", "SUCCESS", "200"), answers[0].take(3))
        assertEquals(listOf("k2", "FAIL", "400", "123"), answers[1])
    }

    @Test
    fun textRecognitionAnswersFromTheImageSent() {
        // A new BufferedImage is all zero, so this is a black 120x40 image.
        val image = BufferedImage(120, 40, BufferedImage.TYPE_INT_RGB)
        val png = ByteArrayOutputStream().also { ImageIO.write(image, "png", it) }.toByteArray()
        var answer: Pair<Int, String>? = null
        unity.requestForTextImageRecognition("ko", Base64.encodeToString(png, Base64.NO_WRAP), object : TextImageRecognitionCallback {
            override fun onComplete(status: Int, jsonResponseString: String) { answer = status to jsonResponseString }
        })
        host.runUntil { answer != null }
        assertEquals(200, answer!!.first)
        // The returned text gives the sent image's size, so it shows the decoded image reached the
        // recognizer intact.
        assertEquals("120x40", JsonParser.parseString(answer!!.second).asJsonObject["text"].asString)
    }

    @Test
    fun termsAgreementReachesTheServer() {
        val kid = parentWithKid()
        var answer: Pair<Boolean, String>? = null
        unity.openTermsForSocialStatistics("IMAGE", "SE01", null, object : OpenTermsForSocialStatisticsCallback {
            override fun onComplete(updated: Boolean, agreementStatus: String) { answer = updated to agreementStatus }
        })
        // Agreement is asked in a dialog. Tapping yes answers true with "Y", and the server stores
        // "Y" under the kid id and "SE01".
        host.runUntil { host.dialog() != null }
        host.dialog()!!.findViewById<View>(R.id.yesButton)!!.performClick()
        host.runUntil { answer != null }
        assertEquals(true to "Y", answer)
        assertEquals("Y", school.socialAgreements["$kid/SE01"])
    }
}
