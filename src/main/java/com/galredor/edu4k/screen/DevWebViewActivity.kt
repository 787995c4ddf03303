/*
 * Hosts a web view on a withdrawal page and watches its navigations. When a URL containing the
 * service address is requested, it blanks the page, logs out through NidLoginManager and clears
 * cookies. On success it restarts the app at the splash screen after a short toast.
 * DevWebViewClient carries page events back to this activity, and restartApp schedules the restart
 * on the main looper. Load errors only log the code and show a toast, and the back button finishes
 * the screen.
 */
package com.galredor.edu4k.screen

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Toast
import app.log.Logger
import app.localdata.AppUtils
import app.ui.WebViewActivityBase
import app.databinding.ActivityWebviewBinding
import com.navercorp.nid.login.NidLoginManager
import com.navercorp.nid.login.callback.LogoutEventCallback
import com.navercorp.nid.login.cookie.NidCookieManager
import com.galredor.edu4k.R

class DevWebViewActivity : WebViewActivityBase() {

    private lateinit var binding: ActivityWebviewBinding

    /**
     * Takes the activity so its callbacks can show toasts and call restartApp; both URL overrides
     * share handleLogoutUrl.
     */
    class DevWebViewClient(private val activity: DevWebViewActivity) : WebViewClient() {
        /**
         * A null request returns false, which lets the web view load as usual.
         */
        override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
            if (request == null) {
                return false
            }
            return handleLogoutUrl(request.url.toString(), view)
        }

        /**
         * Older WebView versions call this String form, and it routes to the same check, so the
         * logout is detected on every API level.
         */
        @Suppress("DEPRECATION")
        override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
            return handleLogoutUrl(url, view)
        }

        override fun onPageFinished(view: WebView?, url: String?) {
            super.onPageFinished(view, url)
            view?.requestFocus()
        }

        @Suppress("DEPRECATION")
        override fun onReceivedError(view: WebView?, errorCode: Int, description: String?, failingUrl: String?) {
            super.onReceivedError(view, errorCode, description, failingUrl)
            showErrorToast(view, errorCode)
        }

        override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) {
            super.onReceivedError(view, request, error)
            showErrorToast(view, error?.errorCode)
        }

        /**
         * Logs the code, which may be null from the newer overload, then shows one fixed message
         * for every error.
         */
        private fun showErrorToast(webview: WebView?, errorCode: Int?) {
            Logger.info("error = $errorCode")
            val msg = "에러 발생했네요. 다시 실행해주세요."
            Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show()
        }

        // Logs out and restarts the app once the withdrawal page navigates back to the service
        private fun handleLogoutUrl(url: String?, view: WebView?): Boolean {
            Logger.info("url = $url")
            if (!url.isNullOrEmpty() && url.contains("https://kids-service.example")) {
                // Replaces the target page with a blank one instead of loading it while the
                // asynchronous logout runs.
                view?.loadUrl("about:blank")
                NidLoginManager.logout(
                    activity,
                    object : LogoutEventCallback {
                        override fun onLogoutStart() {
                            // Cookies are cleared as soon as logout starts, before its result is
                            // known, so they are gone even if the logout then fails.
                            NidCookieManager.getInstance().removeAllCookie()
                        }

                        override fun onLogoutResult(result: Boolean) {
                            if (result) {
                                activity.restartApp()
                            } else {
                                Toast.makeText(activity, R.string.dev_logout_fail, Toast.LENGTH_SHORT).show()
                            }
                        }
                    }
                )
                // True tells the web view this navigation is handled here and must not be loaded.
                return true
            }
            return false
        }
    }

    private fun navigateToSplash() {
        val intent = Intent(this@DevWebViewActivity, SplashActivity::class.java)
        // NEW_TASK with CLEAR_TASK discards every activity in the current task, so the splash
        // screen starts fresh and back cannot return here.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        startActivity(intent)
    }

    private fun finishActivity(view: View) {
        finish()
    }

    fun restartApp() {
        Toast.makeText(this@DevWebViewActivity, R.string.dev_restart_app, Toast.LENGTH_SHORT).show()
        // The Handler is bound to the main looper, so the splash launch runs on the UI thread even
        // when called from the logout callback. It starts 500 ms after the toast is shown.
        Handler(Looper.getMainLooper()).postDelayed(
            {
                navigateToSplash()
            },
            500,
        )
    }

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        AppUtils.runIfNotRelease {
            WebView.setWebContentsDebuggingEnabled(true)
        }
        binding = ActivityWebviewBinding.inflate(layoutInflater)
        setContentView(binding.root)
        binding.webView.apply {
            settings.javaScriptEnabled = true
            webChromeClient = WebChromeClient()
            webViewClient = DevWebViewClient(this@DevWebViewActivity)
        }

        binding.webView.loadUrl("https://m.kids-service.example/withdrawal")

        // The binding's first pass (run once the root is attached) sets the header's click handler,
        // which does nothing without a view model and would replace this listener: run it now, so the
        // back button finishes the screen as meant.
        binding.executePendingBindings()
        binding.backButton.setOnClickListener {
            finishActivity(it)
        }
    }
}
