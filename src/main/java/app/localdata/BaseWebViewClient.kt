/*
 * Shared base client for the app's web screens that turns main-frame load failures into the
 * activity's error page and tidies the screen after keyboard input. A failed main-frame load
 * blanks the WebView, logs and reports the error, then picks a timeout or not-found page. A
 * finished page takes focus, and an Enter key release hides the keyboard and, after a short delay,
 * the system UI.
 */
package app.localdata

import android.os.Handler
import android.os.Looper
import android.view.KeyEvent
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Toast
import app.ui.WebViewActivityBase
import app.log.Logger
import com.galredor.edu4k.R
import com.galredor.edu4k.screen.ErrorPageLayout
import com.galredor.edu4k.screen.KidRegisterWebViewActivity

abstract class BaseWebViewClient(
    private val activity: WebViewActivityBase,
) : WebViewClient() {

    private fun hideSystemUi() {
        activity.hideSystemUI()
    }

    override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) {
        super.onReceivedError(view, request, error)
        // A failed sub-resource (an image or script) leaves the page as it is; only the page's
        // own frame failing replaces it.
        if (view == null || request?.isForMainFrame == false) return

        // Blanked before the null check, so even an error with no details leaves no half-loaded
        // page behind.
        view.loadUrl("about:blank")
        if (error == null) return

        val errorCode = error.errorCode
        val message = error.description
        Logger.log("code = $errorCode , description = $message")
        ErrorReporter.logError(null, "code = $errorCode", "description = $message", "onReceivedError()")

        // Runs only through AppUtils.runIfNotRelease and shows a toast when the host name could
        // not be resolved.
        AppUtils.runIfNotRelease {
            if (error.description == "net::ERR_NAME_NOT_RESOLVED")
                Toast.makeText(activity, R.string.turn_on_pulse, Toast.LENGTH_SHORT).show()
        }

        val errType: ErrorPageLayout.ErrorType
        // Redirect loops and timeouts show the timeout page; every other code, a host lookup
        // failure included, shows not-found.
        if (errorCode == WebViewClient.ERROR_REDIRECT_LOOP || errorCode == WebViewClient.ERROR_TIMEOUT) {
            errType = ErrorPageLayout.ErrorType.REQUEST_TIME_OUT
        } else {
            errType = ErrorPageLayout.ErrorType.NOT_FOUND
        }
        activity.showError(errType)
    }

    override fun onPageFinished(view: WebView?, url: String?) { // 페이지 로딩 완료 시 requestFocus 호출
        super.onPageFinished(view, url)
        // Gives the loaded page focus so it receives key input.
        view?.requestFocus()
    }

    override fun onUnhandledKeyEvent(view: WebView, event: KeyEvent?) {
        super.onUnhandledKeyEvent(view, event)
        val keyEvent = event ?: return
        // 확인 버튼이 눌렸을 때 키보드와 SystemUI 숨기기
        if (keyEvent.keyCode == KeyEvent.KEYCODE_ENTER && keyEvent.action == KeyEvent.ACTION_UP) {
            AppUtils.hideKeyboard(activity, view)

            // The kid registration screen keeps its system UI; only the keyboard is hidden there.
            if (activity is KidRegisterWebViewActivity) {
                return
            }

            // Delayed by 100 ms on the main looper rather than run at once, so it follows the
            // keyboard hide call.
            val handler = Handler(Looper.getMainLooper())
            handler.postDelayed({
                hideSystemUi()
            }, 100)

        }
    }

}
