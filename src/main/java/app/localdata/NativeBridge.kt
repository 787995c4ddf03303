/*
 * Exposes native actions to the web page through methods marked @JavascriptInterface, each acting
 * on the hosting WebViewActivityBase. Several methods do nothing on the kid registration screen,
 * closeKidsEdit works only there, and the rest run on every screen. Calls that touch views go
 * through runOnUiThread, since JavaScript interface calls do not arrive on the main thread.
 * Results go back by finishing the activity or by saving the chosen kid id.
 */
package app.localdata

import android.content.Intent
import android.webkit.JavascriptInterface
import app.ui.WebViewActivityBase
import app.log.Logger
import com.google.android.play.core.review.ReviewException
import com.google.android.play.core.review.ReviewManager
import com.google.android.play.core.review.ReviewManagerFactory
import com.google.android.gms.tasks.Task
import com.galredor.edu4k.R
import com.galredor.edu4k.common.JuniverSchoolPref
import com.galredor.edu4k.screen.KidRegisterWebViewActivity

open class NativeBridge(
    private val activity: WebViewActivityBase,
) {

    private val isKidRegister get() = activity is KidRegisterWebViewActivity

    private fun hideSystemUiOnUi() {
        activity.hideSystemUI()
    }

    private fun setBrowserCloseVisible(visible: Boolean) {
        activity.setBackButtonVisible(visible)
    }

    @JavascriptInterface
    fun blurEventForRegistKidPage() {
        // Skipped on the registration screen so its system UI stays as it is, matching the
        // Enter-key handling in BaseWebViewClient.
        if (isKidRegister) return
        activity.runOnUiThread {
            hideSystemUiOnUi()
        }
    }

    @JavascriptInterface
    fun cancelAgreement() {
        if (isKidRegister) return

        activity.logout()
    }

    @JavascriptInterface
    fun closeAppBrowser() {
        Logger.log("closeAppBrowser")
        // Finishes with whatever finishType holds, which kidSelected sets to "kid_register" on the
        // registration screen.
        activity.finishWith(activity.finishType)
    }

    @JavascriptInterface
    fun closeKidsEdit() {
        if (isKidRegister)
            activity.finishWith(activity.finishType)
    }

    @JavascriptInterface
    fun goAppSettings() {
        if (isKidRegister) return

        activity.openAppSettings()
    }

    @JavascriptInterface
    fun kidSelected(isSuccess: Boolean, kidId: Int) {
        Logger.log("success = $isSuccess, kidId = $kidId")
        if (isKidRegister)
            // On the registration screen this marks the later close as a completed registration;
            // the id is saved on every screen.
            activity.finishType = "kid_register"

        JuniverSchoolPref.latestKidId = kidId
    }

    @JavascriptInterface
    fun nativeBrowserCloseButtonSetVisible(visible: Boolean) {
        activity.runOnUiThread {
            setBrowserCloseVisible(visible)
        }
    }

    @JavascriptInterface
    fun openAppReview() {
        // Asks the Play review API for review info first, because the review flow can only be
        // launched with that info.
        val reviewManager: ReviewManager = ReviewManagerFactory.create(activity)
        val reviewInfoTask = reviewManager.requestReviewFlow()
        reviewInfoTask.addOnCompleteListener { resultInfo ->
            if (resultInfo.isSuccessful) {
                val reviewInfo = resultInfo.result
                val flow = reviewManager.launchReviewFlow(activity, reviewInfo)
                flow.addOnCompleteListener { flowTask ->
                    onReviewComplete(flowTask)
                }
            } else {
                // A ReviewException carries an error code worth reporting; any other failure is
                // reported as unknown.
                if (resultInfo.exception is ReviewException) {
                    val reviewException = resultInfo.exception as ReviewException
                    val errorCode = reviewException.errorCode
                    Logger.log("errorCode = $errorCode")
                    ErrorReporter.logMessage(
                        null,
                        "openAppReview",
                        "openAppReview error code = $errorCode",
                        "openAppReview"
                    )
                } else {
                    ErrorReporter.logMessage(
                        null,
                        "openAppReview",
                        "openAppReview error code = unknown",
                        "openAppReview"
                    )
                }
            }
        }
    }

    /**
     * Reached from the launch task's completion listener whether that task succeeded or failed.
     */
    private fun onReviewComplete(result: Task<out Any>) {
        ErrorReporter.logMessage(
            null,
            "openAppReview",
            "openAppReview complete",
            "openAppReview"
        )
        Logger.log("result = ${result.getResult()}")
    }

    @JavascriptInterface
    fun openNativeWebBrowser(url: String) {
        if (isKidRegister) return

        // A URL for which decodeUrl returns null is dropped without opening anything.
        val decodedUrl = activity.decodeUrl(url) ?: return
        AppUtils.openUrlOrToast(activity, decodedUrl, R.string.not_exist_browser)
    }

    /**
     * 커리클럼 동의 확인 요청
     * @param signed true - 이미 동의함, false - 아직 동의 전
     */
    @JavascriptInterface
    fun reviewCurriculum(
        signed: Boolean,
        roundId: Int,
        signImageURLString: String,
    ) {
        if (isKidRegister) return

        Logger.log("signed = $signed, roundId = $roundId, signImageURLString = $signImageURLString")
        // Round id and signature image URL go back in the result intent under "round_id" and
        // "url_string"; signed is only logged.
        val intent = Intent()
        intent.putExtra("round_id", roundId)
        intent.putExtra("url_string", signImageURLString)
        activity.finishWith("review", intent)
    }

    @JavascriptInterface
    fun webEvent(eventName: String, eventBody: String) {
        // Passes the event name and body to finishWithEvent on every screen, with no registration
        // check.
        activity.finishWithEvent(eventName, eventBody)
    }

}
