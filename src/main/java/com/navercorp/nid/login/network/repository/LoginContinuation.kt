/*
 * Performs a login request on the IO dispatcher and loads its result into loginResult, keeping the
 * body as raw content with headers when NidRepository.type is XML and parsing it as
 * GetTokenLoginDto JSON otherwise, then runs processAfterLogin. Unlike LoginResultContinuation it
 * calls no callback, and every Throwable from the request, reading or parsing goes to
 * NidRepository.errorHandling instead of escaping invoke.
 */
package com.navercorp.nid.login.network.repository

import android.content.Context
import com.google.gson.Gson
import com.navercorp.nid.login.api.LoginType
import com.navercorp.nid.login.api.model.LoginResult
import com.navercorp.nid.login.api.model.ResponseData
import com.navercorp.nid.login.network.api.NidApi
import com.navercorp.nid.login.network.model.GetTokenLoginDto
import com.navercorp.nid.login.referrer.NidLoginEntryPoint
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class LoginContinuation(
    val loginResult: LoginResult,
    val context: Context,
    val rid: String,
    val loginType: LoginType,
    val nidApi: NidApi,
    val url: String,
    val userAgent: String,
    val cookie: String,
    val point: NidLoginEntryPoint
) {
    suspend operator fun invoke() {
        try {
            val response = withContext(Dispatchers.IO) {
                LoginApiCallContinuation(nidApi, url, userAgent, cookie, point).invoke()
            }
            var responseContent: String? = null
            // NidRepository.type is shared state read on each call, so changing it switches how
            // later responses are read.
            if (NidRepository.type == Type.XML) {
                // Falls back to errorBody() when body() is null; if both are null, the content stays null.
                val body = response.body() ?: response.errorBody()
                responseContent = body?.string()
                val responseData = ResponseData()
                responseData.setContent(responseContent, response.headers().toMultimap())
                loginResult.setResponseData(responseData)
            } else {
                val body = response.body() ?: response.errorBody()
                responseContent = body?.string()
                val responseDto = Gson().fromJson(responseContent, GetTokenLoginDto::class.java)
                // loginInfo and additionalUserInfo are set on every JSON response, while oauth and
                // rsaKey are set only when the response holds them.
                loginResult.setLoginResultData(responseDto.loginInfo)
                loginResult.setLoginResultData(responseDto.additionalUserInfo)
                responseDto.oauth?.also(loginResult::setLoginResultData)
                responseDto.rsaKey?.also(loginResult::setLoginResultData)
            }
            // Runs after either branch, with the broadcast flag read from
            // NidRepository.isLoginSendBroadcast at this moment.
            loginResult.processAfterLogin(
                context,
                true,
                NidRepository.isLoginSendBroadcast,
                rid,
                loginType
            )
        } catch (e: Throwable) {
            NidRepository.errorHandling(loginResult, e)
        }
    }
}
