/*
 * Stand-in for the sign-in SDK's login facade (the SDK is not served here). Login state is the NID session
 * cookie; the ids come from NidLoginPreferenceManager; logins and logouts go through the app's
 * NidRepository (via NaverLoginConnection for logout); the login and account screens are the plain
 * stand-ins in login/ui.
 */
package com.navercorp.nid.login

import android.app.Activity
import android.content.Context
import android.content.Intent
import com.navercorp.nid.account.NidAccountManager
import com.navercorp.nid.login.api.LoginRequestReasonForStatistics
import com.navercorp.nid.login.api.LoginType
import com.navercorp.nid.login.api.NaverLoginConnection
import com.navercorp.nid.login.api.callback.NaverLoginConnectionCallBack
import com.navercorp.nid.login.api.model.LoginResult
import com.navercorp.nid.login.callback.LogoutEventCallback
import com.navercorp.nid.login.callback.SSOLoginCallback
import com.navercorp.nid.login.cookie.NidCookieManager
import com.navercorp.nid.login.network.repository.NidRepository
import com.navercorp.nid.login.referrer.NidLoginEntryPoint
import com.navercorp.nid.login.ui.NidLoginActivity
import com.navercorp.nid.login.ui.NidLoginInfoActivity
import com.navercorp.nid.login.ui.broadcast.NidBroadcastSender
import com.navercorp.nid.preference.NidLoginPreferenceManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

object NidLoginManager {

    /** True while the NID session cookie is held. */
    @JvmStatic
    fun isLoggedIn(): Boolean = NidCookieManager.getInstance().getNidCookie(false).contains("NID_SES=")

    /** The id without domain; null when logged out. */
    @JvmStatic
    fun getEffectiveId(): String? = if (isLoggedIn()) NidLoginPreferenceManager.effectiveId else null

    @JvmStatic
    fun getNaverFullId(): String? = if (isLoggedIn()) NidLoginPreferenceManager.naverFullId else null

    @JvmStatic
    fun getIdType(): String? = if (isLoggedIn()) NidLoginPreferenceManager.idType else null

    /** The NID cookies as one Cookie header value. */
    val cookie: String?
        get() = NidCookieManager.getInstance().allNidCookie

    /** Writes the session to storage at once (the cookies; preferences are written as they change). */
    @JvmStatic
    fun backup() {
        android.webkit.CookieManager.getInstance().flush()
    }

    @JvmStatic
    fun startLoginActivity(activity: Activity, referrer: String) {
        activity.startActivity(Intent(activity, NidLoginActivity::class.java).putExtra(NidLoginActivity.EXTRA_REFERRER, referrer))
    }

    /** Opens the login screen; on success the result is RESULT_OK with extra "id", else RESULT_CANCELED. */
    @JvmStatic
    fun startLoginActivityForResult(activity: Activity, requestCode: Int) {
        activity.startActivityForResult(Intent(activity, NidLoginActivity::class.java), requestCode)
    }

    /** Opens the account screen of the logged-in id. */
    @JvmStatic
    fun startLoginInfoActivityForResult(activity: Activity, requestCode: Int) {
        activity.startActivityForResult(Intent(activity, NidLoginInfoActivity::class.java), requestCode)
    }

    /**
     * Logs out through NaverLoginConnection.requestLogout (blocking, on IO; it sends logout.started, drops
     * the cookies and sends logout.finished), then reports on the main thread whether the server confirmed.
     */
    @JvmStatic
    fun logout(context: Context, callback: LogoutEventCallback?) {
        val appContext = context.applicationContext
        val fullId = NidLoginPreferenceManager.naverFullId
        val cookie = NidCookieManager.getInstance().allNidCookie
        callback?.onLogoutStart()
        CoroutineScope(Dispatchers.Main).launch {
            val result = withContext(Dispatchers.IO) {
                NaverLoginConnection.requestLogout(appContext, cookie, fullId, true, true, null, null)
            }
            callback?.onLogoutResult(result?.loginResultCode == LoginResult.LoginResultType.SUCCESS)
        }
    }

    /**
     * Silent login with the device token of the last logged-in id (NidRepository.loginByToken, not
     * blocking). Without such a token it finishes at once with false; an explicit logout forgets the id.
     */
    @JvmStatic
    fun nonBlockingSsoLogin(activity: Activity, callback: SSOLoginCallback) {
        val ctx = activity.applicationContext
        callback.onSSOLoginStarted()
        val id = NidLoginPreferenceManager.lastLoginId
        val token = id?.let { NidAccountManager.getToken(it) }
        val secret = id?.let { NidAccountManager.getTokenSecret(it) }
        if (id == null || token == null || secret == null) {
            callback.onSSOLoginFinished(false, null)
            return
        }
        NidRepository.loginByToken(ctx, id, token, secret, false, NidLoginEntryPoint.SSO, LoginRequestReasonForStatistics.SSO,
            object : NaverLoginConnectionCallBack {
                override fun onRequestStart(loginType: LoginType?, id: String) {}

                override fun onResult(loginType: LoginType?, id: String, result: LoginResult) {
                    if (result.isLoginSuccess) {
                        NidBroadcastSender(ctx).messageLoginFinish(true, result.effectiveId, LoginType.TOKEN)
                    }
                    callback.onSSOLoginFinished(result.isLoginSuccess, result)
                }

                override fun onExceptionOccured(e: Exception) {
                    callback.onSSOLoginFinished(false, null)
                }
            })
    }
}
