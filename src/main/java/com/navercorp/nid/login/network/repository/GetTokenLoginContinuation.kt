/*
 * Runs a token login as three steps in a fixed order: GetTokenLoginStartCallback on the main
 * dispatcher, then the GetTokenLoginSecondApiCall network request on the IO dispatcher, then
 * GetTokenLoginResultCoroutine on the main dispatcher with that response. Each withContext
 * suspends until its block ends, so the steps never overlap and the result step always sees a
 * finished response.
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

internal class GetTokenLoginContinuation(
    val callBack: NaverLoginConnectionCallBack?,
    val loginType: LoginType,
    val rid: String,
    val nidApi: NidApi,
    val url: String,
    val userAgent: String,
    val cookie: String,
    val point: NidLoginEntryPoint,
    val companion: NidRepository.Companion,
    val loginResult: LoginResult,
    val sendBroadcast: Boolean,
    val context: Context
) {
    suspend operator fun invoke() {
        withContext(Dispatchers.Main) {
            GetTokenLoginStartCallback(callBack, loginType, rid).invoke()
        }
        // The response returned from this IO block is the only data passed from the network step
        // to the result step.
        val response = withContext(Dispatchers.IO) {
            GetTokenLoginSecondApiCall(nidApi, url, userAgent, cookie, point).invoke()
        }
        withContext(Dispatchers.Main) {
            // The fourth slot is isRefresh, the opposite of sendBroadcast: a login that broadcasts is
            // no refresh (a refresh saves nothing and sends no broadcast).
            GetTokenLoginResultCoroutine(companion, response, loginResult, !sendBroadcast, context, rid, loginType, callBack).invoke()
        }
    }
}
