/*
 * Runs a login with callbacks in three ordered steps: RequestStartContinuation on the main
 * dispatcher, the login request on the IO dispatcher, then LoginResultContinuation on the main
 * dispatcher, which fills loginResult from the response and passes it to callBack.onResult.
 */
package com.navercorp.nid.login.network.repository

import android.content.Context
import com.navercorp.nid.login.api.LoginType
import com.navercorp.nid.login.api.callback.NaverLoginConnectionCallBack
import com.navercorp.nid.login.api.model.LoginResult
import com.navercorp.nid.login.network.api.NidApi
import com.navercorp.nid.login.referrer.NidLoginEntryPoint
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class LoginCallbackContinuation(
    val callBack: NaverLoginConnectionCallBack?,
    val loginType: LoginType,
    val rid: String,
    val nidApi: NidApi,
    val url: String,
    val userAgent: String,
    val cookie: String,
    val point: NidLoginEntryPoint,
    val loginResult: LoginResult,
    val context: Context
) {
    suspend operator fun invoke() {
        // With a null callBack this step does nothing.
        withContext(Dispatchers.Main) {
            RequestStartContinuation(callBack, loginType, rid).invoke()
        }
        // Suspends until the request returns; the response is handed unchanged to the result step
        // below.
        val response = withContext(Dispatchers.IO) {
            LoginApiCallbackContinuation(nidApi, url, userAgent, cookie, point).invoke()
        }
        withContext(Dispatchers.Main) {
            LoginResultContinuation(response, loginResult, context, rid, loginType, callBack).invoke()
        }
    }
}
