/*
 * Hosts a full-screen WebView that runs a login and kid-profile flow. onCreate resolves a start
 * URL from the intent, configures the WebView and registers a login-state receiver, which
 * onDestroy removes. WebClient watches visited history to lock orientation, track the current and
 * previous URL, and hand intro or kid-edit pages to KidRegisterWebViewActivity through
 * scheduleKidRegister. Results come back to handleKidRegisterResult, either through the launcher
 * or through onActivityResult, depending on fallbackLaunched. Callback URLs under baseUrl end the
 * login: cookies are flushed and requestSession asks LocalDataHelper.checkAgreement whether to
 * finish or which URL to load.
 */
package com.galredor.edu4k.screen

import android.annotation.SuppressLint
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.net.Uri
import android.net.UrlQuerySanitizer
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.webkit.CookieManager
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.widget.Toast

import androidx.activity.result.contract.ActivityResultContracts

import app.firebase.FirebaseAnalyticsProvider
import com.google.firebase.analytics.FirebaseAnalytics
import com.navercorp.nid.login.NaverLoginSdk
import com.navercorp.nid.login.NidLoginManager
import com.navercorp.nid.login.broadcast.NidStateCallback
import com.navercorp.nid.login.ext.registerReceiver
import com.navercorp.nid.login.ext.unregisterReceiver
import com.galredor.edu4k.R
import com.galredor.edu4k.common.JuniverSchoolPref
import app.databinding.ActivityWebviewBinding
import app.firebase.FirebaseAppHolder
import app.localdata.LocalDataHelper
import app.localdata.AppUtils
import app.localdata.BaseWebViewClient
import app.localdata.ErrorReporter
import app.localdata.LoginStateManager
import app.localdata.NativeBridge
import app.log.Logger
import settings.AnalyticsParam
import app.ui.WebViewActivityBase

class WebViewActivity : WebViewActivityBase() {

    lateinit var viewBinding: ActivityWebviewBinding

    /**
     * Set when the start URL or the session result is the intro page; it makes
     * handleKidRegisterResult finish the activity instead of revealing the WebView, and it changes
     * whether scheduleKidRegister hides the WebView.
     */
    private var kidFlowActive = false
    /**
     * Set by resolveStartUrl when OPEN_LOGIN arrives while a session already exists, so onCreate
     * runs handleLoginCheck right after configuring the WebView instead of waiting for a login
     * result.
     */
    private var loginRequested = false

    private lateinit var firebaseAnalytics: FirebaseAnalytics
    /**
     * Effective id of the logged-in account, compared on every login callback to detect that a
     * different account has logged in.
     */
    private var loggedInId: String? = null

    private var loginSucceeded = false
    /**
     * True only while the kid register screen was started with startActivityForResult, so
     * onActivityResult handles KID_REGISTER_REQUEST only then and the launcher callback stays the
     * single handler otherwise.
     */
    private var fallbackLaunched = false

    /**
     * Only URLs starting with this prefix are intercepted by handleUrlOverride, and the agreement
     * URLs are matched against it.
     */
    private val baseUrl = "https://m.kids.example/"

    /**
     * Registered as a property initializer so it exists before the activity starts; every result,
     * with or without data, goes to handleKidRegisterResult.
     */
    private val kidRegisterLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->
        handleKidRegisterResult(result.data)
    }

    private val loginStateCallback = object : NidStateCallback {
        override fun onLoginFinish(result: String) {
            loginSucceeded = true
            if (loggedInId != result) {
                loggedInId = result
            }
        }

        // With no known id, adopts the SDK's effective id if a session exists; with a known id, a
        // differing effective id is treated as an account switch.
        override fun onLoginFinish(result: Boolean, type: String, desc: String) {
            if (loggedInId.isNullOrEmpty()) {
                if (NidLoginManager.isLoggedIn()) {
                    loginSucceeded = true
                    loggedInId = NidLoginManager.getEffectiveId()
                }
            } else {
                val effId = NidLoginManager.getEffectiveId()
                // A different account logged in: drop the previous session
                if (loggedInId != effId) {
                    LoginStateManager.logout()
                    loggedInId = effId
                    loginSucceeded = true
                    finishActivity(9000)
                }
            }
        }

        override fun onLogoutStart(type: String, desc: String) {}
        // A completed logout closes this screen.
        override fun onLogoutFinish() { finish() }
        override fun onLoginStart(type: String, desc: String) {}
    }

    init {
        // Runs at construction, before onCreate, so an existing session's id is known before any
        // login callback compares against it.
        loggedInId = if (NidLoginManager.isLoggedIn()) NidLoginManager.getEffectiveId() else null
    }

    @SuppressLint("SetJavaScriptEnabled")
    override fun configureWebView(webView: WebView, url: String) {
        super.configureWebView(webView, url)
        firebaseAnalytics = FirebaseAnalyticsProvider.getAnalytics(FirebaseAppHolder.app)
        // WebClient handles history tracking and URL interception; NativeBridge is exposed to page
        // scripts under the name "native" before the first load, which uses the base class's
        // requestHeaders.
        webView.webViewClient = WebClient(this)
        webView.addJavascriptInterface(NativeBridge(this), "native")
        webView.loadUrl(url, requestHeaders)
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Every request code other than KID_REGISTER_REQUEST, including LOGIN_REQUEST, is handled
        // as a login result.
        when (requestCode) {
            KID_REGISTER_REQUEST -> {
                if (fallbackLaunched) {
                    fallbackLaunched = false
                    handleKidRegisterResult(data)
                }
            }
            else -> {
                val resultType = data?.getStringExtra("result_type")
                // Results carrying result_type are ignored here, so only plain login results reach
                // the check below.
                if (resultType != null) return
                // Proceeds when no session exists, so handleLoginCheck shows the failure and
                // finishes, or when a callback marked success; a session without a successful
                // callback skips the check.
                if (!NidLoginManager.isLoggedIn() || loginSucceeded) {
                    contentFragment?.refreshAdapter()
                    handleLoginCheck()
                }
            }
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // System UI is hidden on attach and again whenever the window regains focus.
        hideSystemUI()
    }

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Restored before resolveStartUrl runs, because a non-empty previousUrl replaces the
        // intent's URL there.
        previousUrl = savedInstanceState?.getString("historyUrl")

        // Needed before configureWebView because resolveStartUrl may log the LoginPageOpen event.
        firebaseAnalytics = FirebaseAnalyticsProvider.getAnalytics(FirebaseAppHolder.app)

        // Any exception while enabling debugging or inflating the layout shows the
        // not_exist_webview message, finishes, and skips the rest of onCreate.
        try {
            AppUtils.runIfNotRelease {
                WebView.setWebContentsDebuggingEnabled(true)
            }
            viewBinding = ActivityWebviewBinding.inflate(layoutInflater)
            viewBinding.setViewModel(this)
            setContentView(viewBinding.root)
        } catch (e: Exception) {
            Toast.makeText(this, R.string.not_exist_webview, Toast.LENGTH_SHORT).show()
            finish()
            return
        }

        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)

        errorPageLayout = viewBinding.errorPageLayout
        webView = viewBinding.webView
        backButton = viewBinding.backButton

        updateWebViewHeight()
        val startUrl = resolveStartUrl()
        // An empty result means resolveStartUrl already finished the activity, opened the content
        // fragment, or scheduled kid registration, so the WebView is never configured and no login
        // receiver is registered.
        if (startUrl.isEmpty()) return

        registerBackButtonCallback()
        configureWebView(viewBinding.webView, startUrl)

        if (loginRequested) {
            handleLoginCheck()
        }

        // Starts at full width and webViewHeight tall; onConfigurationChanged swaps these for
        // portrait.
        resizeWebView(ViewGroup.LayoutParams.MATCH_PARENT, webViewHeight)
        NaverLoginSdk.registerReceiver(this, loginStateCallback)
    }

    /**
     * Example: extra_url OPEN_LOGIN with no session logs LoginPageOpen, starts the login activity
     * with LOGIN_REQUEST, and returns about:blank so the WebView shows a blank placeholder until
     * the result arrives.
     */
    private fun resolveStartUrl(): String {
        var url = intent.getStringExtra("extra_url")

        if (url.isNullOrEmpty()) {
            finishWith("normal")
            return ""
        }

        when (url) {
            OPEN_LOGIN -> {
                if (NidLoginManager.isLoggedIn()) {
                    loginRequested = true
                } else {
                    AppUtils.logEvent(firebaseAnalytics, "LoginPageOpen")
                    NidLoginManager.startLoginActivityForResult(this, LOGIN_REQUEST)
                }
                url = ABOUT_BLANK
            }
            OPEN_SETTINGS -> {
                setOrientationLocked(true)
                showContentFragment(true)
                return ""
            }
        }

        // The intro page is never loaded here; kid registration is launched instead and onCreate
        // stops.
        if (url == getIntroUrl()) {
            kidFlowActive = true
            scheduleKidRegister(getIntroUrl())
            return ""
        }

        // A restored history URL takes precedence over the intent's URL
        previousUrl?.takeIf { it.isNotEmpty() }?.let { url = it }
        currentUrl = url

        // Example: with latestKidId 3 the URL is passed through appendKidId with 3; -1 leaves it
        // unchanged, and about:blank is never altered.
        if (url != ABOUT_BLANK &&
            JuniverSchoolPref.latestKidId > -1
        ) {
            // The URL cannot be null here, because the empty case returned early and every later
            // assignment is non-null.
            url = appendKidId(url!!, JuniverSchoolPref.latestKidId)
        }
        return url!!
    }

    private fun handleLoginCheck() {
        if (NidLoginManager.isLoggedIn()) {
            requestSession()
        } else {
            AppUtils.logEvent(firebaseAnalytics, "exit_before_naver_login")
            Toast.makeText(this, R.string.login_fail, Toast.LENGTH_SHORT).show()
            finishWith("normal")
        }
    }

    /**
     * In the kid flow, or after a kid_register result, the activity closes with the current
     * finishType. Otherwise the WebView and back button hidden by scheduleKidRegister reappear
     * after 500 ms, and a kid_edit result also reloads the main page.
     */
    private fun handleKidRegisterResult(data: Intent?) {
        val resultType = data?.getStringExtra("result_type")
        if (kidFlowActive || resultType == "kid_register") {
            finishWith(finishType)
        } else {
            Handler(Looper.getMainLooper()).postDelayed({
                viewBinding.webView.visibility = View.VISIBLE
                viewBinding.backButton.visibility = View.VISIBLE
            }, 500L)

            if (resultType == "kid_edit") {
                loadKidEditPage()
            }
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // The content view is set again, then the sizes are swapped: portrait uses webViewHeight
        // as width and fills the height; any other orientation fills the width and uses
        // webViewHeight as height.
        setContentView(viewBinding.root)

        val mw: Int
        val mh: Int
        when (newConfig.orientation) {
            Configuration.ORIENTATION_PORTRAIT -> {
                mw = webViewHeight
                mh = ViewGroup.LayoutParams.MATCH_PARENT
            }
            else -> {
                mw = ViewGroup.LayoutParams.MATCH_PARENT
                mh = webViewHeight
            }
        }
        resizeWebView(mw, mh)
    }

    override fun onDestroy() {
        super.onDestroy()
        NaverLoginSdk.unregisterReceiver(this)
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        if (hasFocus) hideSystemUI()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Saved so resolveStartUrl can reopen the last visited page after recreation.
        outState.putString("historyUrl", previousUrl)
    }

    inner class WebClient(activity: WebViewActivityBase) : BaseWebViewClient(activity) {

        override fun doUpdateVisitedHistory(view: WebView?, url: String?, isReload: Boolean) {

            if (url == null) return

            super.doUpdateVisitedHistory(view, url, isReload)
            Logger.info("history url = $url")

            when {
                // Intro and kid-edit pages are not shown inline; each is handed to the kid
                // register screen.
                url.startsWith(getIntroUrl()) ->
                    scheduleKidRegister(getIntroUrl())
                url.startsWith(getKidRegisterEditUrl()) ->
                    scheduleKidRegister(getKidRegisterEditUrl())
                // Clearing history at the blank placeholder keeps back navigation from returning
                // to it.
                url == ABOUT_BLANK ->
                    view?.clearHistory()
                else -> {
                    // The first real page after the about:blank placeholder becomes currentUrl.
                    if (currentUrl == ABOUT_BLANK) currentUrl = url
                    previousUrl = url

                    // Only a verticalContent value of exactly "true" locks portrait; a missing or
                    // other value switches to sensor landscape.
                    UrlQuerySanitizer(url.replace("#", "")).let {
                        if (it.hasParameter("verticalContent") &&
                            it.getValue("verticalContent") == "true") {
                            setOrientationLocked(true)
                        } else {
                            setOrientationLocked(false)
                        }
                    }

                    when {
                        // The main page becomes the new history root, and system UI is hidden
                        // again after 100 ms.
                        url.startsWith(getMainUrl()) -> {
                            currentUrl = url
                            view?.clearHistory()
                            Handler(Looper.getMainLooper()).postDelayed({
                                hideSystemUI()
                            }, 100L)
                        }
                        url.startsWith(getSettingUrl()) ->
                            showContentFragment()
                        url.startsWith(getProgressCheckUrl()) ->
                            finishType = "review"
                    }
                }
            }
        }

        /**
         * Both overloads delegate to handleUrlOverride; returning true stops the WebView from
         * loading the URL.
         */
        override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
            return request?.let {
                handleUrlOverride(it.url.toString(), view)
            } ?: false
        }

        @Deprecated("Deprecated in Java")
        override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
            return handleUrlOverride(url, view)
        }

        private fun handleUrlOverride(url: String?, view: WebView?): Boolean {
            Logger.debug("url = $url")

            url?.let { nonNullUrl ->
                if (nonNullUrl.startsWith(baseUrl)) {
                    when {
                        // An agreement callback counts as a member login: cookies are flushed,
                        // then requestSession decides where to go.
                        nonNullUrl.startsWith("${baseUrl}callback/agreement") -> {
                            logLoginSuccess(true)
                            flushCookies(false)
                            return true
                        }
                        else -> {
                            // Example: a URL under baseUrl with no query parameters, or with
                            // agree=false, logs a non-member login, flushes cookies and finishes
                            // via requestSession(true). Any other URL falls through and loads
                            // normally, and parse errors are only logged.
                            val replacedUrl = nonNullUrl.replace("%26", "*")

                            try {
                                val sanitizer = UrlQuerySanitizer(replacedUrl)
                                if (sanitizer.parameterList.isEmpty() || sanitizer.getValue("agree") == "false") {
                                    logLoginSuccess(false)
                                    flushCookies(true)
                                    return true
                                }
                            } catch (e: Exception) {
                                Logger.debug(Log.getStackTraceString(e))
                            }
                        }
                    }
                }
            }

            return false
        }

        private fun flushCookies(andFinish: Boolean) {
            // Writes cookies to persistent storage before the session check runs.
            CookieManager.getInstance().flush()
            requestSession(andFinish)
        }
    }

    private fun scheduleKidRegister(url: String) {
        // Example: kidFlowActive true with latestKidId -1 keeps the WebView visible; any other
        // combination hides it, hides the back button and steps back one page.
        val shouldHideWebView = !kidFlowActive || JuniverSchoolPref.latestKidId != -1
        if (shouldHideWebView) {
            viewBinding.webView.visibility = View.INVISIBLE
            viewBinding.backButton.visibility = View.GONE
            if (viewBinding.webView.canGoBack()) {
                viewBinding.webView.goBack()
            }
        }

        // The launch runs 100 ms later on the main looper, so the hide and back-navigation steps
        // are applied first.
        Handler(Looper.getMainLooper()).postDelayed({
            val intent = Intent(this@WebViewActivity, KidRegisterWebViewActivity::class.java)
            intent.putExtra("extra_url", url)
            try {
                kidRegisterLauncher.launch(intent)
            } catch (e: IllegalStateException) {
                ErrorReporter.logVerbose(
                    e, "ActivityResultLauncher",
                    "ActivityResultLauncher", "WebViewActivity:openKidRegister"
                )

                // Fall back to the legacy result API when the launcher cannot be used
                fallbackLaunched = true
                startActivityForResult(intent, KID_REGISTER_REQUEST)
            }
        }, 100L)
    }

    /**
     * Example: with latestKidId 5 this loads the main URL with kidId=5 and verticalContent=true
     * appended, so the history watcher then locks portrait.
     */
    private fun loadKidEditPage() {
        val webView = viewBinding.webView
        webView.clearHistory()
        val decodedUrl = decodeUrl(getMainUrl())
        val url = Uri.parse(decodedUrl).buildUpon()
            .appendQueryParameter("kidId", JuniverSchoolPref.latestKidId.toString())
            .appendQueryParameter("verticalContent", "true")
            .build()
            .toString()
        webView.loadUrl(url, requestHeaders)
    }

    @SuppressLint("SourceLockedOrientationActivity")
    private fun setOrientationLocked(isLock: Boolean) {
        // Returns early when the requested orientation already matches, so the same value is not
        // requested again.
        if (isLock && requestedOrientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
            || !isLock && requestedOrientation == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE) return

        requestedOrientation = if (!isLock) {
            ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
        } else {
            ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }
    }

    private fun logLoginSuccess(isJuniverMember: Boolean) {
        AppUtils.logEvent(firebaseAnalytics, "LoginSuccess",
            AnalyticsParam("JuniverMember", isJuniverMember.toString()))
    }

    private fun resizeWebView(width: Int, height: Int) {
        viewBinding.webView.layoutParams.apply {
            this.width = width
            this.height = height
            // Assigning layoutParams back to the view is what applies the new size.
            viewBinding.webView.layoutParams = this
        }
    }

    /**
     * If andFinish is set, the activity always finishes. Otherwise an empty URL means the login is
     * complete; a non-empty URL pops one fragment, logs success unless it is an agreement page,
     * then either launches kid registration for the intro page or loads the URL.
     */
    private fun requestSession(andFinish: Boolean = false) {
        val tag = this::class.java.simpleName
        LocalDataHelper.checkAgreement(this, tag) { url ->
            if (andFinish) {
                finishWith("normal")
            } else {
                if (url.isNullOrEmpty()) {
                    logLoginSuccess(true)
                    finishWith("normal")
                } else {
                    if (supportFragmentManager.backStackEntryCount > 0) {
                        supportFragmentManager.popBackStack()
                    }

                    if (!url.contains("${baseUrl}agreement")) {
                        logLoginSuccess(true)
                    }

                    if (url.contains(getIntroUrl())) {
                        kidFlowActive = true
                        scheduleKidRegister(getIntroUrl())
                    } else {
                        viewBinding.webView.loadUrl(url, requestHeaders)
                    }
                }
            }
        }
    }

    companion object {
        /**
         * These request codes tell the login and kid register results apart in onActivityResult.
         */
        const val LOGIN_REQUEST = 9999
        const val KID_REGISTER_REQUEST = 9998
        /**
         * Values of extra_url that open login or settings instead of a page.
         */
        const val OPEN_LOGIN = "OPEN_LOGIN"
        const val OPEN_SETTINGS = "OPEN_SETTINGS"

        private const val ABOUT_BLANK = "about:blank"
    }
}
