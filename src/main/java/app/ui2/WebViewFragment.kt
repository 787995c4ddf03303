/*
 * Hosts a web page whose URL comes from the "url" argument, with JavaScript and DOM storage
 * enabled and text zoom fixed at 100. Firebase analytics is set up in onCreate, before
 * onCreateView builds the WebView clients that read it. WithdrawalWebViewClient watches
 * navigations for a withdrawal-success address. When it sees one, it blocks that load, logs an
 * analytics event, logs out through NidLoginManager and finishes the activity once logout reports
 * back. AlertWebChromeClient shows the page's JavaScript alert and confirm prompts in
 * PopUpNoticeDialog, resolving each JsResult from the dialog buttons.
 */
package app.ui2

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.JsResult
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.fragment.app.Fragment
import app.databinding.WithdrawalBinding
import app.firebase.FirebaseAnalyticsProvider
import app.firebase.FirebaseAppHolder
import app.localdata.logEvent
import app.localdata.AnalyticsEvent
import app.localdata.AppUtils
import app.localdata.PopUpNoticeDialog
import com.google.firebase.analytics.FirebaseAnalytics
import com.navercorp.nid.login.NidLoginManager
import com.navercorp.nid.login.callback.LogoutEventCallback
import com.galredor.edu4k.R

class WebViewFragment : Fragment() {
    private var _binding: WithdrawalBinding? = null
    private val binding get() = _binding!!

    /**
     * Read by WithdrawalWebViewClient through the fragment reference, so it must be set before any
     * page navigation.
     */
    private lateinit var firebaseAnalytics: FirebaseAnalytics

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        firebaseAnalytics = FirebaseAnalyticsProvider.getAnalytics(FirebaseAppHolder.app)
    }

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = WithdrawalBinding.inflate(layoutInflater)

        // A missing argument becomes an empty string, which is still passed to loadUrl.
        val url = arguments?.getString("url").orEmpty()

        binding.root.apply {
            isClickable = true
            isFocusable = true
        }

        binding.webView.apply {
            webViewClient = WithdrawalWebViewClient(requireActivity(), this@WebViewFragment)
            webChromeClient = AlertWebChromeClient(requireContext())
            settings.apply {
                javaScriptEnabled = true
                domStorageEnabled = true
                textZoom = 100
            }
            loadUrl(url)
        }

        binding.withdrawalCloseBtn.setOnClickListener {
            navigateBack()
        }

        return binding.root
    }

    private fun navigateBack() {
        parentFragmentManager.popBackStack()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    class WithdrawalWebViewClient(
        private val activity: Activity,
        private val fragment: WebViewFragment
    ) : WebViewClient() {
        /**
         * Returning true cancels this navigation and returning false lets the WebView load it. The
         * match is a substring test on the full URL, so the success path with a query string
         * appended also matches. A null request never matches.
         */
        override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
            val isWithdrawalSuccess = request?.url?.toString()
                ?.contains("jr.naver.com/withdrawal/success") == true

            if (isWithdrawalSuccess) {
                // This event is logged at once. The second event is logged only after the logout
                // callback runs.
                AppUtils.logEvent(fragment.firebaseAnalytics, "Withdrawal")
                NidLoginManager.logout(activity, object : LogoutEventCallback {
                    override fun onLogoutStart() {}

                    // The activity finishes whether logout succeeded or not.
                    override fun onLogoutResult(success: Boolean) {
                        logEvent(AnalyticsEvent.APP_SETTING_WITHDRAWAL)
                        activity.finish()
                    }
                })
            }

            return isWithdrawalSuccess
        }
    }

    class AlertWebChromeClient(private val context: Context) : WebChromeClient() {
        /**
         * Returning true tells the WebView the app shows the dialog itself. The page's script
         * stays blocked until result.confirm or result.cancel is called.
         */
        override fun onJsAlert(
            view: WebView?,
            url: String?,
            message: String?,
            result: JsResult?
        ): Boolean {
            val dialog = PopUpNoticeDialog(null, PopUpNoticeDialog.DialogType.NORMAL, context)
            message?.let { dialog.setMessage(it) }
            dialog.setSecondButton(dialog.context.getString(R.string.confirm)) {
                result?.confirm()
            }
            dialog.show()
            return true
        }

        override fun onJsConfirm(
            view: WebView?,
            url: String?,
            message: String?,
            result: JsResult?
        ): Boolean {
            val dialog = PopUpNoticeDialog(null, PopUpNoticeDialog.DialogType.NORMAL, context)
            message?.let { dialog.setMessage(it) }
            dialog.setSecondButton(dialog.context.getString(R.string.confirm)) {
                result?.confirm()
            }
            // Confirm is the second button and cancel the first, so the page's confirm() gets true
            // or false to match.
            dialog.setFirstButton(dialog.context.getString(R.string.cancel)) {
                result?.cancel()
            }
            dialog.show()
            return true
        }
    }

    companion object {
        /**
         * The URL is stored in the arguments bundle, which the fragment manager restores if the
         * fragment is re-created.
         */
        fun newInstance(url: String): WebViewFragment {
            val fragment = WebViewFragment()
            val bundle = Bundle().apply {
                putString("url", url)
            }
            fragment.arguments = bundle
            return fragment
        }
    }
}
