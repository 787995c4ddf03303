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

internal fun snsLoginResultHandler(
    companion: NidRepository.Companion,
    response: Response<ResponseBody>,
    loginResult: LoginResult,
    context: Context,
    loginType: LoginType,
    callback: NaverLoginConnectionCallBack?
) {
    // The body is body(), or errorBody() when body() is null; null when both are.
    val bodyString = (response.body() ?: response.errorBody())?.string()
    // XML mode keeps the raw body together with the headers. Any other type parses the body as
    // JSON.
    if (companion.type == Type.XML) {
        val data = ResponseData().apply {
            setContent(bodyString, response.headers().toMultimap())
        }
        loginResult.setResponseData(data)
    } else {
        val dto = Gson().fromJson(bodyString, GetTokenLoginDto::class.java)
        loginResult.setLoginResultData(dto.loginInfo)
        loginResult.setLoginResultData(dto.additionalUserInfo)
        // oauth and rsaKey are optional and are set only when present.
        dto.oauth?.let { loginResult.setLoginResultData(it) }
        dto.rsaKey?.let { loginResult.setLoginResultData(it) }
    }
    // Post-login processing runs before onResult, so the callback receives the processed result.
    // An empty string is passed as the id.
    loginResult.processAfterLogin(context, true, NidRepository.isLoginSendBroadcast,"", loginType)
    callback?.onResult(loginType, "", loginResult)
}
