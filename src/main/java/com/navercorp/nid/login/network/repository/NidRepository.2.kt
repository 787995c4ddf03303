package com.navercorp.nid.login.network.repository

import android.content.Context
import com.google.gson.Gson
import com.navercorp.nid.log.NidLog
import com.navercorp.nid.login.api.callback.CommonConnectionCallBack
import com.navercorp.nid.login.api.callback.NaverLoginConnectionCallBack
import com.navercorp.nid.login.api.model.LoginResult
import com.navercorp.nid.login.api.model.ResponseData
import com.navercorp.nid.login.cookie.NidCookieManager
import com.navercorp.nid.login.network.api.NidApi
import com.navercorp.nid.login.network.model.LogoutDto
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class NidRepository {
    companion object {

        private const val TAG = "NidRepository"
        /**
         * Shared by every call because it lives in the companion object; it decides whether logout
         * parses the body as XML or as JSON.
         */
        var type = Type.XML

        suspend fun logout(context: Context, clientId: String, clientSecret: String, accessToken: String,
                           deviceId: String, autoLogin: Boolean, callback: NaverLoginConnectionCallBack?) {
            // Starts empty. On failure errorHandling fills it, so onLogout runs whether or not the
            // request succeeded.
            var result: LoginResult = LoginResult()

            // onRequestStart runs on Main and always fires before the network call.
            withContext(Dispatchers.Main) {
                callback?.onRequestStart(accessToken)
            }
            kotlin.runCatching {
                withContext(Dispatchers.IO) { NidApi.getInstance().logout(clientId, clientSecret, deviceId) }
            }.onSuccess { response ->
                if (type == Type.XML) {
                    val xml = response.a()?.o() ?: response.d()?.o()
                    val header = response.e().o()
                    val responseData = ResponseData().apply { setContent(xml, header) }
                    result.responseData = responseData
                } else {
                    val json = response.a()?.o() ?: response.d()?.o()
                    // The JSON branch fills loginResultData and leaves responseData unset.
                    result.loginResultData = Gson().fromJson(json, LogoutDto::class.java).loginInfo
                }
            }.onFailure { e ->
                errorHandling(result, e)
            }

            // onLogout is always delivered on Main, after either success or failure.
            withContext(Dispatchers.Main) {
                onLogout(result, context, autoLogin, accessToken, callback)
            }
        }

        suspend fun otnNumber(data: ResponseData, callback: CommonConnectionCallBack?, isBlockingMethod: Boolean,
                                                 clientId: String, clientSecret: String, deviceId: String) {

            // In the blocking path onRequestStart is never called, onResult runs on the caller's
            // dispatcher, and a failure goes to errorHandling without calling onResult.
            if (isBlockingMethod) {
                kotlin.runCatching {
                    val response = withContext(Dispatchers.IO) { NidApi.getInstance().otnNumber(clientId, clientSecret, deviceId) }
                    val body = response.a()?.o() ?: response.d()?.o()
                    NidLog.d(TAG, "otnNumber() | isBlockingMethod | body : $body")
                    data.mCookieList = NidCookieManager.getInstance().getCookieFromHeader(response.e().o())
                    data.setContent(body, response.e().o())
                    callback?.onResult(data)
                }.onFailure { e ->
                    errorHandling(data, e)
                }
            } else {

                withContext(Dispatchers.Main) {
                    callback?.onRequestStart()
                }
                // This path has no runCatching, so a failed request throws out of otnNumber and
                // onResult is never reached.
                val response =withContext(Dispatchers.IO){NidApi.getInstance().otnNumber(clientId, clientSecret, deviceId)}

                withContext(Dispatchers.Main){
                    val body = response.a()?.o() ?: response.d()?.o()
                    NidLog.d(TAG, "otnNumber() | nonBlockingMethod | body : $body")
                    val cookieList = NidCookieManager.getInstance().getCookieFromHeader(response.e().o())
                    data.mCookieList = cookieList
                    data.setContent(body, response.e().o())
                    callback?.onResult(data)
                }
            }
        }
    }
}
