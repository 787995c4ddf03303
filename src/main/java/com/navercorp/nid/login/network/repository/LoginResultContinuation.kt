/*
 * Turns a finished login response into loginResult on the calling thread, then reports it: the
 * body, or errorBody when body is null, is kept as raw content with headers or parsed as
 * GetTokenLoginDto JSON depending on NidRepository.type, processAfterLogin runs, and
 * callBack.onResult receives the filled loginResult.
 */
package com.navercorp.nid.login.network.repository

import android.content.Context
import com.google.gson.Gson
import com.navercorp.nid.login.api.LoginType
import com.navercorp.nid.login.api.callback.NaverLoginConnectionCallBack
import com.navercorp.nid.login.api.model.LoginResult
import com.navercorp.nid.login.api.model.ResponseData
import com.navercorp.nid.login.network.model.GetTokenLoginDto
import retrofit2.Response
import okhttp3.ResponseBody

internal class LoginResultContinuation(
    val response: Response<ResponseBody>,
    val loginResult: LoginResult,
    val context: Context,
    val rid: String,
    val loginType: LoginType,
    val callBack: NaverLoginConnectionCallBack?
) {
    /**
     * Has no try block, so an exception from reading the body or parsing the JSON leaves invoke
     * before processAfterLogin and onResult run.
     */
    fun invoke() {
        var responseContent: String? = null
        if (NidRepository.type == Type.XML) {
            val body = response.body() ?: response.errorBody()
            // string() reads the whole body into memory, and a response body can be read only
            // once.
            responseContent = body?.string()
            val responseData = ResponseData()
            responseData.setContent(responseContent, response.headers().toMultimap())
            loginResult.setResponseData(responseData)
        } else {
            val body = response.body() ?: response.errorBody()
            responseContent = body?.string()
            val responseDto = Gson().fromJson(responseContent, GetTokenLoginDto::class.java)
            loginResult.setLoginResultData(responseDto.loginInfo)
            loginResult.setLoginResultData(responseDto.additionalUserInfo)
            responseDto.oauth?.also(loginResult::setLoginResultData)
            responseDto.rsaKey?.also(loginResult::setLoginResultData)
        }
        loginResult.processAfterLogin(
            context,
            true,
            NidRepository.isLoginSendBroadcast,
            rid,
            loginType
        )
        callBack?.onResult(
            loginType, rid, loginResult
        )
    }
}
