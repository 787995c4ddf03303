/*
 * Hosts the kid registration web page inside a scroll view and pins the page to a fixed height
 * once the layout first changes. onCreate hands the error page, web view and back button to
 * WebViewActivityBase. It then resolves the start URL from the intent or the intro URL plus the
 * latest kid id, configures the web view and loads it after a 500 ms delay. KidWebViewClient
 * tracks visited history. The edit URL hides the web view and opens kid_edit, about:blank clears
 * history, and other URLs update previousUrl and, while it is still blank, currentUrl.
 */
package com.galredor.edu4k.screen

import android.annotation.SuppressLint
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.WindowManager
import android.webkit.WebView
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.core.view.WindowInsetsControllerCompat
import androidx.webkit.WebSettingsCompat
import androidx.webkit.WebViewFeature
import app.databinding.KidsInfoWebviewBinding
import app.localdata.AppUtils
import app.localdata.BaseWebViewClient
import app.localdata.NativeBridge
import app.log.Logger
import app.ui.WebViewActivityBase
import com.galredor.edu4k.common.JuniverSchoolPref

class KidRegisterWebViewActivity : WebViewActivityBase() {

    lateinit var viewBinding: KidsInfoWebviewBinding
    /**
     * Kept in a field so the listener can remove itself after its one resize.
     */
    private var layoutListener: ViewTreeObserver.OnGlobalLayoutListener? = null
    /**
     * Zero means no height has been recorded yet. Afterwards it holds the smaller of the first and
     * the changed height.
     */
    private var savedHeight = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        AppUtils.runIfNotRelease {
            WebView.setWebContentsDebuggingEnabled(true)
        }
        viewBinding = KidsInfoWebviewBinding.inflate(layoutInflater)
        // The activity itself is bound as the view model, so layout expressions call into it.
        viewBinding.setViewModel(this)
        setContentView(viewBinding.root)
        window.statusBarColor = Color.WHITE
        WindowInsetsControllerCompat(window, window.decorView).isAppearanceLightStatusBars = true
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        // -1 is MATCH_PARENT's value. Unless updateWebViewHeight changes it, adjustWebViewHeight
        // gives the scroll view full height.
        webViewHeight = -1
        // Set first, so the base-class calls that follow run with this screen's views in place.
        errorPageLayout = viewBinding.errorPageLayout
        webView = viewBinding.webView
        backButton = viewBinding.backButton
        updateWebViewHeight()
        registerBackButtonCallback()

        configureWebView(
            viewBinding.webView,
            resolveInitialUrl(),
        )
        adjustWebViewHeight()
        registerLayoutListener()
    }

    private fun resolveInitialUrl(): String {
        // The extra_url intent extra wins, falling back to the intro URL. currentUrl keeps the URL
        // without the kid id.
        var targetUrl = intent?.getStringExtra("extra_url") ?: getIntroUrl()
        currentUrl = targetUrl

        val kidId = JuniverSchoolPref.latestKidId
        // A negative id such as -1 leaves the URL unchanged; 0 and above are appended.
        if (kidId > -1) {
            targetUrl = appendKidId(targetUrl, kidId)
        }
        return targetUrl
    }

    // Records the first height and pins the web view to it once the layout height changes
    private fun registerLayoutListener() {
        layoutListener = ViewTreeObserver.OnGlobalLayoutListener {
            val offsetHeight = viewBinding.webViewLayout.height
            if (savedHeight == 0) {
                savedHeight = offsetHeight
            } else if (savedHeight != offsetHeight) {
                if (savedHeight > offsetHeight) {
                    savedHeight = offsetHeight
                }
                // Removed before relayoutViews, whose layout pass would otherwise call this
                // listener again.
                viewBinding.webViewLayout.viewTreeObserver.removeOnGlobalLayoutListener(layoutListener)
                relayoutViews()
            }
        }
        viewBinding.webViewLayout.viewTreeObserver.addOnGlobalLayoutListener(layoutListener)
    }

    /**
     * Fixes both the web view and its container to savedHeight, so later layout changes no longer
     * resize the page. Each params class matches the parent it is passed to.
     */
    private fun relayoutViews() {
        viewBinding.webViewLayout.updateViewLayout(
            viewBinding.webView,
            LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, savedHeight)
        )
        viewBinding.scrollView.updateViewLayout(
            viewBinding.webViewLayout,
            FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, savedHeight)
        )
    }

    private fun adjustWebViewHeight() {
        // Reuses the existing params object and reassigns it, which makes the scroll view take the
        // new size.
        with(viewBinding.scrollView.layoutParams) {
            width = ViewGroup.LayoutParams.MATCH_PARENT
            height = webViewHeight
            viewBinding.scrollView.layoutParams = this
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    override fun configureWebView(webView: WebView, url: String) {
        super.configureWebView(webView, url)
        webView.settings.loadWithOverviewMode = true
        webView.settings.useWideViewPort = true
        // Force dark is switched off where the WebView supports it, so the page keeps its own
        // colors.
        if (WebViewFeature.isFeatureSupported(WebViewFeature.FORCE_DARK)) {
            WebSettingsCompat.setForceDark(webView.settings, WebSettingsCompat.FORCE_DARK_OFF)
        }
        // Set after super, so this client is the one in effect.
        webView.webViewClient = KidWebViewClient(this)
        val nativeBridge = NativeBridge(this@KidRegisterWebViewActivity)
        // Page JavaScript reaches the bridge as window.native.
        webView.addJavascriptInterface(nativeBridge, "native")
        // On the main thread, 500 ms after configuration, the back button appears and the page
        // loads with the base class's requestHeaders.
        Handler(Looper.getMainLooper()).postDelayed(
            {
                viewBinding.backButton.visibility = View.VISIBLE
                webView.loadUrl(url, requestHeaders)
            },
            500,
        )
    }

    /**
     * An inner class, so it can read and write the activity's currentUrl and previousUrl and call
     * openPage.
     */
    inner class KidWebViewClient(
        activity: WebViewActivityBase,
    ) : BaseWebViewClient(activity) {

        override fun doUpdateVisitedHistory(view: WebView?, url: String?, isReload: Boolean) {
            // A null URL returns before super is called, so nothing is recorded.
            val currentUrl = url ?: return
            // Substring match, so the edit address with any query still hides the web view and
            // opens kid_edit, and super is skipped in that case.
            if (currentUrl.contains(getKidRegisterEditUrl())) {
                view?.visibility = View.GONE
                this@KidRegisterWebViewActivity.openPage("kid_edit")
            } else {
                super.doUpdateVisitedHistory(view, url, isReload)
                Logger.debug("history url = $currentUrl")
                when (currentUrl) {
                    "about:blank" -> {
                        // Clearing history here means back navigation cannot return to pages
                        // before the blank one.
                        view?.clearHistory()
                    }
                    else -> {
                        // currentUrl is replaced only while it is about:blank, so the first real
                        // page after a blank start becomes current, while previousUrl follows
                        // every visit.
                        if (this@KidRegisterWebViewActivity.currentUrl == "about:blank") {
                            this@KidRegisterWebViewActivity.currentUrl = currentUrl
                        }
                        previousUrl = currentUrl
                    }
                }
            }
        }
    }
}
