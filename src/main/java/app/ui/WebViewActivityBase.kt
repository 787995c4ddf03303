/*
 * Shared base for screens that show the service's web pages in a WebView and report to the caller
 * how they closed. The Urls companion picks a server base from JuniverSchoolPref.serverType and
 * hands out fixed page addresses, and reload loads them with requestHeaders, which carry the login
 * cookie while logged in. Every exit ends in finishWith, which returns RESULT_OK with a
 * "result_type" extra taken from finishType, so finishType has to be set before finishing. Back
 * presses walk the WebView history first, and handleBackNavigation chooses between logging out and
 * closing outright. Subclasses assign webView, errorPageLayout and backButton themselves, and the
 * helpers that touch these views skip the call while a view is null.
 */
package app.ui

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.ImageView
import app.localdata.AppUtils
import app.localdata.ErrorReporter
import app.log.Logger
import app.ui2.SettingsListFragment
import com.navercorp.nid.login.NidLoginManager
import com.navercorp.nid.login.callback.LogoutEventCallback
import com.navercorp.nid.login.cookie.NidCookieManager
import com.galredor.edu4k.R
import com.galredor.edu4k.common.JuniverSchoolPref
import com.galredor.edu4k.screen.ErrorPageLayout
import com.galredor.edu4k.screen.KidRegisterWebViewActivity
import com.galredor.edu4k.screen.WebViewActivity
import java.net.URLDecoder

abstract class WebViewActivityBase : BaseActivity() {

    /**
     * Goes back to the caller as the "result_type" extra; it stays "normal" unless a page or a
     * back action replaces it.
     */
    var finishType = "normal"
    // Read by WebViewActivity (refreshAdapter after a login change): protected, with no separate getter.
    protected var contentFragment: SettingsListFragment? = null

    protected var webView: WebView? = null
    protected var currentUrl: String? = null // 새로고침을 위해서 URL을 계속 가지고 있어야 함.
    protected  var errorPageLayout: ErrorPageLayout? = null
    protected var backButton: ImageView? = null
    /**
     * Compared in handleBackNavigation: if the user came from one of the agreement pages, back
     * logs them out instead of just closing.
     */
    protected var previousUrl:String? = null
    /**
     * Stays 0 until updateWebViewHeight finds a positive web_view_height dimension.
     */
    protected var webViewHeight = 0




    /**
     * Each getter returns a string fixed when the companion starts, so callers see the server
     * chosen at that moment.
     */
    companion object Urls{
        /**
         * Chosen once when the companion is first used; later changes to serverType do not affect
         * these URLs.
         */
        private val BASE_URL: String = when (JuniverSchoolPref.serverType) {
            "dev" -> "http://dev.learning.example"
            "stg" -> "https://stg.learning.example"
            else -> "https://learning.example"
        }
        private val AUTH_URL = "$BASE_URL/guardian/auth"
        private val MAIN_URL = "$BASE_URL/guardian/main" // 메인
        private val PROGRESS_CHECK_URL = "$BASE_URL/guardian/progress/check" // 진도체크
        private val SETTING_URL = "$BASE_URL/guardian/setting" // 환경설정
        private val AGREE_URL = "$BASE_URL/agree/main" // 약관동의
        private val KID_REGISTER_URL = "$BASE_URL/kids/register" // 사전등록

        private val KID_REGISTER_EDIT_URL = "$BASE_URL/kids/register/edit" // 사전등록수정
        private val INTRO_URL = "$BASE_URL/intro"
        private val REVIEW_URL = "$BASE_URL/guardian/progress/review" // 복습
        private val CURRICULUM_URL = "$BASE_URL/curriculum/main"
        private val FAKE_MAIN_URL = "$BASE_URL/main/fake"

        fun getKidRegisterEditUrl(): String
        {
            return KID_REGISTER_EDIT_URL
        }

        fun getIntroUrl(): String
        {
            return INTRO_URL
        }

        fun getKidRegisterUrl(): String
        {
            return KID_REGISTER_URL
        }

        fun getProgressCheckUrl(): String
        {
            return PROGRESS_CHECK_URL
        }

        fun getMainUrl(): String
        {
            return MAIN_URL
        }

        fun getAuthUrl(): String
        {
            return AUTH_URL
        }

        fun getSettingUrl(): String
        {
            return SETTING_URL
        }

        /** The review page the Unity screen opens (it appends "?round=N"). */
        fun parentReviewUrl(): String = REVIEW_URL

        /**
         * The page the Unity screen opens once Unity has cleared its downloaded contents. The tree
         * names no path for it: the guardian settings page, whose list holds the delete action.
         */
        fun clearCacheCompleteUrl(): String = SETTING_URL
    }


    protected fun registerBackButtonCallback() {
        // Does nothing until errorPageLayout is assigned, so call it afterwards; the error page's
        // back button then runs handleBackNavigation.
        errorPageLayout?.setBackButtonCallback { handleBackNavigation() }
    }

    @SuppressLint("SetJavaScriptEnabled")
    // 웹뷰 설정
    open fun configureWebView(webView: WebView, url: String) {
        // textZoom 100 keeps page text at its designed size whatever the system font scale is;
        // mixed content (http inside https) is only allowed through AppUtils.runIfNotRelease.
        webView.settings.apply {
            javaScriptEnabled = true
            domStorageEnabled = true
            textZoom = 100
            AppUtils.runIfNotRelease { mixedContentMode = WebSettings.MIXED_CONTENT_ALWAYS_ALLOW }

            val defaultAgent = userAgentString
            userAgentString = "$defaultAgent version=1.15.4.1"
        }

        webView.webChromeClient = WebChromeClient()
    }

    fun logout() {
        if (NidLoginManager.isLoggedIn()) {
            ErrorReporter.logEvent(null, "logout", "logout", javaClass.simpleName+"/logout()")
            // A failed logout calls logout() again, so the screen finishes only after a success or
            // once no longer logged in.
            NidLoginManager.logout(this, object : LogoutEventCallback {
                override fun onLogoutStart() {
                }

                override fun onLogoutResult(success: Boolean) {
                    if (success) {
                        finishWith(finishType)
                    } else {
                        logout()
                    }
                }
            })
        } else {
            // Not logged in means there is nothing to sign out of, so the screen closes at once
            // with the current finishType.
            finishWith(finishType)
        }
    }


    fun reload() {
        // With no page loaded yet there is nothing to refresh, so the screen closes instead of
        // reloading.
        var finalUrl = currentUrl ?: run {
            finishWith(finishType)
            return
        }
        // A latestKidId of -1 adds nothing, while 0 and up are appended. The check is a plain
        // substring test, so any "kidId" text anywhere in the URL skips the append.
        if (JuniverSchoolPref.latestKidId > -1 && !finalUrl.contains("kidId"))
            finalUrl = appendKidId(finalUrl, JuniverSchoolPref.latestKidId)
        Logger.debug("reload url = $finalUrl")
        webView?.loadUrl(finalUrl, requestHeaders)
    }

    /**
     * Decodes twice to undo double encoding: "a%2520b" becomes "a%20b" and then "a b". A literal
     * "+" also turns into a space on each pass.
     */
    fun decodeUrl(url: String): String = URLDecoder.decode(URLDecoder.decode(url, "UTF-8"), "UTF-8")

    /**
     * Builds a new map on every read. It is empty unless logged in; then it holds one Cookie entry
     * read from the login library's cookie store for the domain below.
     */
    protected val requestHeaders: MutableMap<String, String> get() {
        val headers = HashMap<String, String>()
        if (NidLoginManager.isLoggedIn()) {
            val domainUrl = "https://.naver.com"
            val cookie: String = NidCookieManager.getInstance().getCookie(domainUrl)
            headers["Cookie"] = cookie
        }
        // 쿠키 값은 로그에 남기지 않음
        Logger.info("web header:${headers.keys}")
        return headers
    }
    /**
     * Example: kid 3 on MAIN_URL gives MAIN_URL?kidId=3&verticalContent=true. The url is used as
     * given (not decoded), so its encoded query values stay as they are.
     */
    protected fun appendKidId(url: String, kidId: Int): String {
        val uriBuilder = Uri.parse(url).buildUpon().appendQueryParameter("kidId", kidId.toString())

        // Only an exact match with MAIN_URL on a WebViewActivity adds verticalContent. Building
        // the URL then also swaps in the settings list fragment, so this call changes the UI as a
        // side effect.
        if (url == MAIN_URL && this is WebViewActivity) {
            uriBuilder.appendQueryParameter("verticalContent", true.toString())
            showContentFragment(false)
        }
        return uriBuilder.build().toString()
    }
    override fun onBackPressed() {
        // Web history comes first: the screen closes only once the page has no history left, and
        // it then reports finishType the same way finishWith does.
        if (webView?.canGoBack() == true) webView?.goBack() else {
            val result = Intent().apply { putExtra("result_type", finishType) }
            setResult(Activity.RESULT_OK, result)
            super.onBackPressed()
        }
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        Logger.debug("new intent")
    }

    fun finishWith(finishType: String, intent: Intent = Intent()) {
        // Writes into the intent it is given, so extras the caller put there (as in
        // finishWithEvent) travel with the result.
        val result: Intent = intent.apply { putExtra("result_type", finishType) }
        setResult(Activity.RESULT_OK, result)
        finish()
    }

    /** Closes the screen with [type] as its result, e.g. "kid_edit" from the kid-register page. */
    fun openPage(type: String) {
        finishType = type
        finishWith(type)
    }

    fun finishWithEvent(eventName: String, eventBody: String) {
        // Marks the result as an event; the name and body ride along in the "event_name" and
        // "event_body" extras.
        this.finishType = "web_event"
        val intent = Intent().apply { putExtra("event_name", eventName)
                                        putExtra("event_body", eventBody) }
        finishWith(finishType, intent)
    }

    fun handleBackNavigation() {
        // Order matters: the agreement checks run first, so a kid-register screen reached from an
        // agreement page logs out rather than finishing with "kid_register". A successful logout
        // then finishes the screen itself.
        when {
            this.previousUrl == AGREE_URL -> logout()
            this.previousUrl == "https://m.portal.example/agreement" -> logout()
            this is KidRegisterWebViewActivity -> {
                finishType = "kid_register"
                finishWith(finishType)
            }
            else -> finishWith(finishType)
        }
    }


    fun updateWebViewHeight() {
        val displayMetrics = DisplayMetrics()
        when {
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.R -> {
                // The window's display: the same one as the activity's, which a host without a visual
                // context (Robolectric's activity context) cannot give through getDisplay().
                @Suppress("DEPRECATION")
                windowManager.defaultDisplay.getRealMetrics(displayMetrics) // getMetrics는 실제보다 작은 값을 나타낸다
            }
            else -> windowManager.defaultDisplay.getMetrics(displayMetrics)
        }

        // Only the sign of the dimension counts, as an on switch: when it is zero or negative,
        // webViewHeight keeps its old value.
        val webViewHeightPx = resources.getDimensionPixelSize(R.dimen.web_view_height)
        if (webViewHeightPx > 0) {
            val width = displayMetrics.widthPixels
            val height = displayMetrics.heightPixels
            val maxLValue = if (width > height) width else height
            // A 16:9 height taken from the longer side with integer division: 1080x2400 gives 2400
            // * 9 / 16 = 1350 px in either orientation.
            webViewHeight = maxLValue * 9 / 16
        }
    }
    fun showContentFragment(showHeader: Boolean = false) {
        // Creates a fresh fragment on each call; with showHeader it gets key_unity = true in its
        // arguments, otherwise it gets no arguments at all.
        contentFragment = SettingsListFragment.newInstance().apply {
            if (showHeader) arguments = Bundle().apply { putBoolean("key_unity", true) }
        }

        // Replaces what frameLayout shows and pushes a back-stack entry, so each call adds one
        // more step for back to pop.
        supportFragmentManager.beginTransaction().
            replace(R.id.frameLayout, contentFragment!!).addToBackStack(null).commit()
    }
    fun showError(errorType: ErrorPageLayout.ErrorType) {
        errorPageLayout?.showError(errorType)
        // The error is filled in before the layout is made visible; with no errorPageLayout both
        // steps are skipped.
        errorPageLayout?.visibility = View.VISIBLE
    }
    fun setBackButtonVisible(visible:Boolean)
    {
        // Uses GONE rather than INVISIBLE, so the hidden button gives up its layout space.
        backButton?.visibility = if (visible) View.VISIBLE else View.GONE
    }
}
