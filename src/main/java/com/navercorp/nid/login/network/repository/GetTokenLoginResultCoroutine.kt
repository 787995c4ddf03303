/*
 * Turns a finished token-login HTTP response into a LoginResult and reports it. The body is read
 * once and stored in one of two ways, chosen by the repository companion's type: as raw content
 * with the response headers, or as JSON parsed into sections. The result is then post-processed
 * and finally passed to the optional callback.
 */
package com.navercorp.nid.login.network.repository

import android.content.Context
import com.google.gson.Gson
import com.navercorp.nid.login.api.LoginType
import com.navercorp.nid.login.api.callback.NaverLoginConnectionCallBack
import com.navercorp.nid.login.api.model.LoginResult
import com.navercorp.nid.login.api.model.ResponseData
import com.navercorp.nid.login.network.model.GetTokenLoginDto
import okhttp3.ResponseBody
import retrofit2.Response

internal class GetTokenLoginResultCoroutine(
    private val companion: NidRepository.Companion,
    private val response: Response<ResponseBody>,
    private val result: LoginResult,
    private val isRefresh: Boolean,
    private val context: Context,
    private val rid: String,
    private val loginType: LoginType,
    private val callback: NaverLoginConnectionCallBack?
) {
    fun invoke() {
        // Falls back to the error body so that a non-success response still supplies content.
        // string() consumes the body, so it is read only here.
        val body = response.body() ?: response.errorBody()
        val content = body?.string()
        if (companion.type == Type.XML) {
            result.responseData = ResponseData().apply {
                setContent(content, response.headers().toMultimap())
            }
        } else {
            val dto = Gson().fromJson(content, GetTokenLoginDto::class.java)
            result.setLoginResultData(dto.loginInfo)
            result.setLoginResultData(dto.additionalUserInfo)
            // oauth and rsaKey are optional sections; when either is absent, the result is left as
            // it was.
            dto.oauth?.let { result.setLoginResultData(it) }
            dto.rsaKey?.let { result.setLoginResultData(it) }
        }
        // With isRefresh true, both flags are false. With isRefresh false, the second flag follows
        // isLoginSendBroadcast, so a false broadcast setting gives true and false.
        result.processAfterLogin(
            context,
            !isRefresh,
            !isRefresh && NidRepository.isLoginSendBroadcast,
            rid,
            loginType
        )
        // Runs after post-processing so that the callback sees the finished result.
        callback?.onResult(loginType, rid, result)
    }
}
