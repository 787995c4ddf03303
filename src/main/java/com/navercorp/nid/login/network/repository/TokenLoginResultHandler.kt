package com.navercorp.nid.login.network.repository

import android.content.Context
import com.google.gson.Gson
import com.navercorp.nid.login.api.LoginType
import com.navercorp.nid.login.api.callback.NaverLoginConnectionCallBack
import com.navercorp.nid.login.api.model.LoginResult
import com.navercorp.nid.login.api.model.ResponseData
import com.navercorp.nid.login.network.model.TokenLoginDto
import retrofit2.Response
import okhttp3.ResponseBody

internal fun tokenLoginResultHandler(
    companion: NidRepository.Companion,
    response: Response<ResponseBody>,
    loginResult: LoginResult,
    context: Context,
    rid: String,
    loginType: LoginType,
    callback: NaverLoginConnectionCallBack?
) {
    // The body is body(), or errorBody() when body() is null; null when both are.
    val bodyString = (response.body() ?: response.errorBody())?.string()
    // XML mode stores the raw body plus the headers. Otherwise the JSON DTO parts are mapped.
    if (companion.type == Type.XML) {
        val data = ResponseData().apply {
            setContent(bodyString, response.headers().toMultimap())
        }
        loginResult.setResponseData(data)
    } else {
        val dto = Gson().fromJson(bodyString, TokenLoginDto::class.java)
        loginResult.setLoginResultData(dto.loginInfo)
        loginResult.setLoginResultData(dto.additionalUserInfo)
        // This handler reads no oauth part, and only rsaKey is optional.
        dto.rsaKey?.let { loginResult.setLoginResultData(it) }
    }
    // The id goes to post-login processing first and then to the callback, in that order.
    loginResult.processAfterLogin(context, true, NidRepository.isLoginSendBroadcast, rid, loginType)
    callback?.onResult(loginType, rid, loginResult)
}
