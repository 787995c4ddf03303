/*
 * Runs the app's launch sequence. After the splash screen it waits for an NID single sign-on
 * result or a five-second timeout, then checks the network and, for a logged-in user, agreements.
 * It then fetches metadata and popup notices. Notices are shown as dialogs; otherwise, or once a
 * TOTAL notice is dismissed, proceedDefault opens WebViewActivity for a pending URL or starts
 * UnityPlayerActivity, and a return from the web view resumes at startNoticeFlow. Both network
 * checks store their continuation in pendingAction and show the error page, whose retry runs it.
 */
package com.galredor.edu4k.screen

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.WindowManager
import android.webkit.CookieManager
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.viewModels
import androidx.core.splashscreen.SplashScreen.Companion.installSplashScreen
import app.api.SchoolApiClient.Language
import app.databinding.ActivitySplashBinding
import app.localdata.logEvent
import app.localdata.AnalyticsEvent
import app.localdata.ErrorReporter
import app.localdata.LocalDataHelper
import app.localdata.NetworkUtils
import app.localdata.PopUpNoticeDialog
import app.localdata.PopUpNoticeDialog.DialogType
import app.localdata.AppUtils.isNoticeApplicable
import app.localdata.AppUtils.setKidIdAnalytics
import app.localdata.AppUtils.setUserSchoolId
import app.model.PopUpNotice
import app.ui.BaseActivity
import app.log.Logger
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.ktx.Firebase
import com.navercorp.nid.login.NidLoginManager
import com.navercorp.nid.login.api.model.LoginResult
import com.navercorp.nid.login.callback.LogoutEventCallback
import com.navercorp.nid.login.callback.SSOLoginCallback
import com.galredor.edu4k.common.JuniverSchoolPref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.launch
import java.util.Locale
import settings.ItemViewModel

class SplashActivity : BaseActivity(), PopUpNoticeDialog.NoticeDismissListener {

    /**
     * Holds only the login timeout: ssoCallback clears everything queued here, which is why
     * launchUnity posts its delay on a separate Handler.
     */
    private val mainHandler = Handler(Looper.getMainLooper())

    private val itemViewModel: ItemViewModel by viewModels()
    private lateinit var viewBinding: ActivitySplashBinding

    /**
     * Saved by checkNetwork when the network is down and run by the error page's retry or by
     * retryLiveData turning true; proceedDefault is used when it is null.
     */
    private var pendingAction: (() -> Unit)? = null
    /**
     * URL from checkAgreement; while set, proceedDefault opens WebViewActivity instead of Unity.
     * launchWebView and logoutIfLoggedIn clear it, so the web view opens once per URL.
     */
    private var pendingUrl: String? = null

    /**
     * Set by whichever of ssoCallback or the timeout runs first, so checkLoginAndProceed starts
     * from only one of them.
     */
    private var checkDone = false

    private lateinit var firebaseAnalytics: FirebaseAnalytics
    /**
     * Spent by proceedWithNlog: with RETRY_COUNT 5, after the first cookie page load at most five
     * more loads happen before the action runs without the cookies.
     */
    private var retryCount = RETRY_COUNT

    /**
     * Null means not fetched yet; pairMetaDataAndPopupNotice fetches only while it is null, so a
     * later proceedToStart reuses the list, even an empty one.
     */
    private var popUpNotices: ArrayList<PopUpNotice>? = null
    private var noticeDialog: PopUpNoticeDialog? = null

    /** checkLoginAndProceed 재시도용 액션 */
    private val networkRetryAction: () -> Unit = {
        itemViewModel.retryLiveData.value = false
        checkLoginAndProceed()
    }
    /** startNoticeFlow 재시도용 액션 */
    private val noticeFlowAction: () -> Unit = {
        itemViewModel.retryLiveData.value = false
        LocalDataHelper.requestKidsProfile(this, javaClass.simpleName) { proceedDefault() }
    }

    private val ssoCallback = object : SSOLoginCallback {
        // Cancels the pending timeout and returns early if the timeout already set checkDone, so a
        // late SSO result is ignored.
        override fun onSSOLoginFinished(success: Boolean, result: LoginResult?) {
            mainHandler.removeCallbacksAndMessages(null)
            if (checkDone) return
            checkDone = true
            Logger.log("login finished = $success, ${NidLoginManager.getNaverFullId()}")
            checkLoginAndProceed()
        }
        override fun onSSOLoginStarted() {
            Logger.log("login started")
        }
    }

    /**
     * Result code and data are ignored; any return from WebViewActivity continues with
     * startNoticeFlow.
     */
    private val webViewLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) {
        startNoticeFlow()
    }

    /**
     * Set only when launchWebView fell back to startActivityForResult, so onActivityResult reacts
     * only to that launch.
     */
    private var webViewFallback = false

    private fun dismissNoticeDialog() {
        // The field is cleared before the dismiss, so the onNoticeDismissed it triggers does not go
        // on with the flow a second time.
        val dialog = noticeDialog
        noticeDialog = null
        dialog?.dismiss()
    }

    /**
     * PopUpNoticeDialog calls this when a TOTAL notice is dismissed: the flow goes on once. A
     * dismiss of a dialog that is no longer the pending notice (the one launchUnity makes) does
     * nothing, so Unity is not started twice.
     */
    override fun onNoticeDismissed() {
        if (noticeDialog == null) return
        noticeDialog = null
        proceedDefault()
    }

    /**
     * If both cookies exist, records now as the registration time and runs action at once.
     * Otherwise, while retryCount is above zero, it spends one retry and reloads the page through
     * waitForNlogCookie, whose onPageFinished calls back here. Example: cookies never appear, so
     * retryCount goes 5, 4, 3, 2, 1, each followed by a reload, and at 0 action runs.
     */
    private fun proceedWithNlog(action: () -> Unit) {
        if (hasNaverCookie()) {
            JuniverSchoolPref.nlogRegistrationDate = System.currentTimeMillis()
        }
        else {
            if (0 < retryCount) {
                --retryCount
                waitForNlogCookie {
                    action()
                }
                return
            }
        }
        action()

        Logger.debug("start main")
    }

    private fun setupLanguage() {
        JuniverSchoolPref.languageKey = "ko"

        if (JuniverSchoolPref.languageKey.isNotEmpty()) {
            return
        }

        val language = Locale.getDefault().language

        JuniverSchoolPref.languageKey =
            if (language == "ko") {
                "ko"
            } else {
                "en"
            }
    }

    /**
     * 네트워크 유무 확인 → NID 로그인 여부에 따라 플로우 분기
     */
    private fun checkLoginAndProceed() {
        // networkRetryAction is saved as the retry, so a retry repeats this whole check.
        if (!checkNetwork(networkRetryAction)) {
            showNetworkError()
            return
        }
        if (NidLoginManager.isLoggedIn()) {
            // Only logged-in users get the agreement check; its URL is kept for proceedDefault.
            LocalDataHelper.checkAgreement(
                activity = this,
                className = SplashActivity::class.java.simpleName
            ) { url ->
                pendingUrl = url
                proceedToStart()
            }
        } else {
            proceedToStart()
        }
    }

    /**
     * 메타데이터와 팝업 공지를 조회한 뒤 팝업 공지가 있으면 표시하고, 없으면 기본 진행을 이어간다.
     */
    private fun proceedToStart() {
        // onComplete runs on the main thread after any fetch, so dialogs can be shown from it.
        pairMetaDataAndPopupNotice {
            if (hasPopUpNotices()) {
                showPopUpNotices()
            }
            else
                proceedDefault()
        }
    }

    private fun hasNaverCookie(): Boolean {
        val url = "https://.portal.example"
        // A null from getCookie becomes an empty string, which parses to no BUC or NNB entry and
        // so gives false.
        val cookie = CookieManager.getInstance().getCookie(url) ?: ""

        val cookies = parseCookies(cookie)
        val BUC = cookies.get("BUC")
        val NNB = cookies.get("NNB")

        Logger.debug("cookie = $NNB, $BUC")

        // Both must be non-empty; either one alone counts as missing.
        return !BUC.isNullOrEmpty() && !NNB.isNullOrEmpty()
    }

    private fun startSsoLoginCheck() {
        // Bound to this activity's lifecycle; only a true value runs the saved continuation, so
        // the false the retry actions write is ignored.
        itemViewModel.retryLiveData.observe(this) { isRetry ->
            if (isRetry) {
                pendingAction?.invoke() ?: proceedDefault()
            }
        }

        NidLoginManager.nonBlockingSsoLogin(this, ssoCallback)

        // Fallback when no SSO result arrives within LOGIN_TIMEOUT (5000 ms).
        mainHandler.postDelayed({
            Logger.debug("checkSSOLoginFinishHandler")
            if (!checkDone) {
                checkDone = true

                checkLoginAndProceed()
            }
        }, LOGIN_TIMEOUT)
    }

    private fun isForceUpdate(notice: PopUpNotice) =
        (notice.forceYn == "Y") && isNoticeApplicable(this, notice)

    private fun isBothYes(notice: PopUpNotice) = notice.totalYn == "Y" && notice.forceYn == "Y"

    /**
     * Unlike isTotalYes, this also requires isNoticeApplicable.
     */
    private fun isBothNo(notice: PopUpNotice) =
        notice.totalYn == "N" && notice.forceYn == "N" && isNoticeApplicable(this, notice)

    private fun hasPopUpNotices(): Boolean = (!popUpNotices.isNullOrEmpty())

    private fun isTotalYes(notice: PopUpNotice) = notice.totalYn == "Y"

    /**
     * NID 로그인 상태면 로그아웃하고, 로그아웃 결과를 받으면 기본 진행을 이어간다.
     *
     * @return 로그아웃을 수행했으면 true (호출자는 이후 로직 실행 금지)
     */
    private fun logoutIfLoggedIn(): Boolean {
        // Cleared on both branches, so the proceedDefault run from the logout result starts Unity.
        pendingUrl = null
        return if (NidLoginManager.isLoggedIn()) {
            // Returns true right after requesting logout; proceedDefault then runs from
            // onLogoutResult whatever its success flag.
            NidLoginManager.logout(this, object : LogoutEventCallback {
                override fun onLogoutResult(logoutResult: Boolean) {
                    proceedDefault()
                }
                override fun onLogoutStart() {}
            })
            true
        } else {
            false
        }
    }

    private fun startNoticeFlow() {
        // With latestKidId -1 and an active login the flow ends here and the logout callback takes
        // over; with -1 and no login it goes on normally.
        if (JuniverSchoolPref.latestKidId == -1 && logoutIfLoggedIn()) return
        if (!checkNetwork(noticeFlowAction)) {
            showNetworkError()
            return
        }
        noticeFlowAction()
    }

    /** 팝업 공지 목록이 없으면 메타데이터와 팝업 공지를 함께 조회한 뒤 onComplete 실행 */
    private fun pairMetaDataAndPopupNotice(onComplete: () -> Unit) {
        // Runs on the main thread so onComplete can touch views; the fetch runs on IO and join
        // suspends until it ends.
        CoroutineScope(Dispatchers.Main).launch {
            // When the list is already non-null, the elvis skips the fetch and onComplete runs at
            // once.
            popUpNotices ?: CoroutineScope(Dispatchers.IO).launch {
                // combine emits a pair whenever either flow emits, once both have emitted; each
                // emission overwrites popUpNotices, so the last popup value wins. join returns
                // only after both flows complete, and the metadata is only logged.
                combine(
                    LocalDataHelper.postMetaData(),
                    LocalDataHelper.getPopUpNotice()
                ) { metaData, popupNotice ->
                    Pair(metaData, popupNotice)
                }.collect {
                    Logger.debug("${it.first}, ${it.second}")
                    popUpNotices = it.second
                }
            }.join()

            onComplete()
        }
    }

    /**
     * 팝업 노티스 단위로 표시 타입을 판단.
     * @return FORCE_UPDATE / TOTAL 타입, 또는 활성 팝업 없으면 null
     */
    private fun dialogTypeFor(notice: PopUpNotice): DialogType? = when {
        // Examples: forceYn Y, totalYn N, applicable gives FORCE_UPDATE; totalYn Y, forceYn N
        // gives TOTAL without an applicability check; both Y but not applicable gives null; both N
        // and applicable gives TOTAL.
        isForceUpdate(notice) -> DialogType.FORCE_UPDATE
        !isBothYes(notice)
            && (isTotalYes(notice) || isBothNo(notice)) -> DialogType.TOTAL
        else -> null
    }

    private fun waitForNlogCookie(onComplete: () -> Unit) {
        // The page load is skipped only when the registration is under 180 days old and both
        // cookies are present.
        if (!isNlogExpired() && hasNaverCookie()) {
            Logger.debug("setNLogCookie onComplete")
            onComplete()
        }
        else {
            // Each call replaces the client, so only the newest page-finished handler passes
            // control to proceedWithNlog.
            viewBinding.webView.webViewClient = object: WebViewClient() {
                override fun onPageFinished(view: WebView?, url: String?) {
                    super.onPageFinished(view, url)
                    proceedWithNlog {
                        onComplete()
                    }
                }
            }

            // A serverType of "real" loads the first URL; any other value loads the second.
            viewBinding.webView.loadUrl(if (JuniverSchoolPref.serverType == "real") {
                "https://log.portal.example"
            } else {
                "https://alpha-log.portal.example"
            })
        }
    }

    private fun setSchoolCookies() {
        // Both cookies are set in onCreate before any page loads; the language value comes from
        // Language.KO's code.
        CookieManager.getInstance().setCookie("edu.portal.example", "school-version=1.15.4.1")
        CookieManager.getInstance().setCookie("edu.portal.example", "school-lang=${Language.KO.code}")
    }

    /**
     * 네트워크 오류 페이지를 표시한다.
     * - 뒤로가기 버튼 콜백: true면 대기 중인 재시도 액션(없으면 기본 진행), false면 시작 플로우 실행
     * - 물리 백버튼 → onBackPressed
     */
    private fun showNetworkError() {
        val layout = viewBinding.errorPageLayout

        layout.setBackButtonCallback { toRetry ->
            layout.visibility = View.GONE
            if (toRetry) {
                pendingAction?.invoke() ?: proceedDefault()
            } else {
                proceedToStart()
            }
        }

        layout.showError(ErrorPageLayout.ErrorType.NETWORK_NOT_FOUND)
        layout.visibility = View.VISIBLE
    }

    /**
     * 순서: FORCE_UPDATE(첫 번째만) → TOTAL(첫 번째만) → 팝업 없으면 기본 진행.
     * 각 타입 내에서는 리스트 첫 번째 항목만 표시.
     */
    private fun showPopUpNotices() {
        // Copied into a local so the null check smart-casts.
        val notices = popUpNotices
        if (notices.isNullOrEmpty()) {
            proceedDefault()
            return
        }

        var firstTotalNotice: PopUpNotice? = null
        // The whole list is scanned, so a FORCE_UPDATE anywhere wins over an earlier TOTAL; with
        // [TOTAL A, FORCE_UPDATE B], B is shown. That dialog is not kept in noticeDialog, so while
        // no TOTAL dialog is pending, onNoticeDismissed does not continue from it.
        for (notice in notices) {
            when (dialogTypeFor(notice)) {
                DialogType.FORCE_UPDATE -> {
                    PopUpNoticeDialog(notice, DialogType.FORCE_UPDATE, this).show()
                    return
                }
                DialogType.TOTAL -> {
                    if (firstTotalNotice == null) {
                        firstTotalNotice = notice
                    }
                }
                else -> {}
            }
        }

        if (firstTotalNotice != null) {
            // Kept in noticeDialog so its dismissal resumes the flow through onNoticeDismissed and
            // launchUnity can close it.
            noticeDialog = PopUpNoticeDialog(
                firstTotalNotice,
                DialogType.TOTAL,
                this
            )

            noticeDialog?.show()
        }
        else
            proceedDefault()
    }

    /**
     * 메인 Unity를 실행한다
     */
    private fun launchUnity() {
        // Analytics IDs are set only after the cookie wait ends. After a further 500 ms the
        // pending TOTAL dialog is closed, UnityPlayerActivity starts and this activity finishes
        // with no transition animation.
        waitForNlogCookie {
            setUserSchoolId(firebaseAnalytics)
            setKidIdAnalytics(JuniverSchoolPref.latestKidId)

            Handler(Looper.getMainLooper()).postDelayed({
                dismissNoticeDialog()
                startActivity(Intent(this, UnityPlayerActivity::class.java))

                finish()
                @Suppress("DEPRECATION")
                overridePendingTransition(0, 0)
            }, 500) // 0.5 seconds
        }
    }

    private fun launchWebView(url: String) {
        pendingUrl = null
        val intent = Intent(this, WebViewActivity::class.java).apply {
            putExtra("extra_url", url)
        }
        // If launch throws IllegalStateException, the error is reported and the deprecated
        // startActivityForResult path is used with request code 9999. webViewFallback then routes
        // its result through onActivityResult.
        try {
            webViewLauncher.launch(intent)
        } catch (e: IllegalStateException) {
            ErrorReporter.logLaunchError(
                e, "ActivityResultLauncher",
                "ActivityResultLauncher",
                "SplashActivity:startWebViewActivity"
            )
            webViewFallback = true
            @Suppress("DEPRECATION")
            startActivityForResult(intent, 9999)
        }
    }

    private fun isNlogExpired(): Boolean {
        val registrationDate = JuniverSchoolPref.nlogRegistrationDate
        // Zero means never recorded and counts as expired.
        if (registrationDate == 0L) {
            return true
        }

        val difference = System.currentTimeMillis() - registrationDate

        // 180 days is 15,552,000,000 ms; the 180L keeps the product in Long.
        return difference > 180L * 24 * 60 * 60 * 1000L //180days
    }

    /**
     * Example: "BUC=a; NNB=b=c" loses its spaces, splits on ';' and then on the first '=', giving
     * BUC to a and NNB to b=c. A piece with no '=' maps to itself, and a repeated name keeps its
     * last value.
     */
    private fun parseCookies(cookieString: String): Map<String, String> {
        val cookies = cookieString
            .replace(" ", "")
            .split(";")
            .map { it.split('=', limit = 2) }
        val result = mutableMapOf<String, String>()
        cookies.forEach {
            result[it.first()] = it.last()
        }
        return result
    }

    /**
     * 대기 중인 URL이 있으면 웹뷰를, 없으면 Unity를 실행한다.
     */
    fun proceedDefault() {
        val url = pendingUrl
        if (url != null) launchWebView(url) else launchUnity()
    }

    /** 네트워크 체크 — 없으면 액션을 저장하고 에러 전환 신호 반환 */
    private fun checkNetwork(action: () -> Unit): Boolean {
        return if (!NetworkUtils.isNetworkAvailable()) {
            pendingAction = action
            false
        } else {
            true
        }
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Returns unless the fallback launch was used; the registered launcher handles the normal
        // path.
        if (!webViewFallback) return
        webViewFallback = false
        startNoticeFlow()
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        hideSystemUI()
    }

    override fun onBackPressed() {
        // With the error page up, back hides it and restarts from proceedToStart rather than
        // running pendingAction.
        if (viewBinding.errorPageLayout.visibility == View.VISIBLE) {
            viewBinding.errorPageLayout.visibility = View.GONE
            proceedToStart()
        } else {
            super.onBackPressed()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The splashscreen library requires installSplashScreen before super.onCreate.
        installSplashScreen()
        super.onCreate(savedInstanceState)

        setSchoolCookies()

        firebaseAnalytics = Firebase.analytics

        // Must be set before startSsoLoginCheck, because the error page and the cookie WebView are
        // reached through viewBinding.
        viewBinding = ActivitySplashBinding.inflate(layoutInflater)
        setContentView(viewBinding.root)

        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)

        setupLanguage()

        // Starts the chain: SSO result or timeout, then checkLoginAndProceed.
        startSsoLoginCheck()
    }

    override fun onResume() {
        super.onResume()
        // Logged on every resume, not only the first.
        logEvent(AnalyticsEvent.NATIVE_SPLASH)
    }

    companion object {
        private const val LOGIN_TIMEOUT = 5_000L
        private const val RETRY_COUNT = 5
    }
}
