package com.navercorp.nid.login.network.repository

import android.content.Context
import com.navercorp.nid.log.NidLog
import com.navercorp.nid.login.api.LoginType
import com.navercorp.nid.login.api.callback.NaverLoginConnectionCallBack
import com.navercorp.nid.login.api.model.LoginResult
import com.navercorp.nid.login.api.model.ResponseData
import com.navercorp.nid.login.network.api.NidApi
import com.navercorp.nid.login.network.model.CheckConfidentIdDto
import com.navercorp.nid.login.referrer.NidLoginEntryPoint
import kd.t_2
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class NidRepository {
    companion object {
        suspend fun loginTask(
            callback: NaverLoginConnectionCallBack?,
            loginType: LoginType,
            source: String,
            api: NidApi,
            state: String,
            code: String,
            token: String,
            point: NidLoginEntryPoint,
            result: LoginResult,
            context: Context,
            localOnlyMode: Boolean
        ) {
            withContext(Dispatchers.Main) {
                callback?.onRequestStart(loginType, source)
            }
            // Any exception from this call leaves loginTask uncaught, so onResult is not called
            // for that attempt.
            val loginResult = withContext(Dispatchers.IO) {
                api.login(
                    state,
                    code,
                    token,
                    point.value()
                )
            }
            withContext(Dispatchers.Main) {
                // Body content, or the error body when there is no body
                val dataString =
                    if (loginResult.a() != null) loginResult.a()
                        ?.o() else loginResult.d()?.o()

                val responseData = ResponseData().apply {
                    setContent(dataString, loginResult.e().o())
                }

                // The response is attached before processAfterLogin and before the callback
                // receives the same result object.
                result.responseData = responseData


                // The flag passed here is the negation of localOnlyMode, so local-only mode passes
                // false.
                result.processAfterLogin(context, !localOnlyMode, isLoginSendBroadcast, source, loginType)
                // onResult runs on Main only after processAfterLogin returns, and is skipped when
                // callback is null.
                callback?.onResult(loginType, source, result)
            }
        }

        suspend private fun auth2ndLoginTask(
            result: LoginResult,
            context: Context,
            localOnlyMode: Boolean,
            source: String,
            loginType: LoginType,
            api: NidApi,
            state: String,
            code: String,
            token: String
        ) {
            // Any Throwable, including one from processAfterLogin, is routed to errorHandling
            // instead of reaching the caller.
            try {
                val auth2ndResponse = withContext(Dispatchers.IO) {
                    api.auth2nd(state, code, token)
                }
                // Body content, or the error body when there is no body
                val dataString =
                    if (auth2ndResponse.a() != null) auth2ndResponse.a()
                        ?.o() else auth2ndResponse.d()?.o()

                val responseData = ResponseData().apply {
                    setContent(dataString, auth2ndResponse.e().o())
                }

                result.responseData = responseData

                result.processAfterLogin(context, !localOnlyMode, isLoginSendBroadcast, source, loginType)
            } catch (e: Throwable) {
                errorHandling(result, e)
            }
        }

        suspend fun checkConfidentIdTask(
             api: NidApi,
             state: String,
             code: String,
             token: String
        ) {
            // This stays null when the request throws, and the log line below then shows null.
            var checkConfidentIdResult: t_2<CheckConfidentIdDto>? = null
            // Exceptions are logged and dropped, and the function returns nothing either way.
            try {
                 checkConfidentIdResult = withContext(Dispatchers.IO) {
                    api.checkConfidentId(state, code, token)
                }
            } catch (e: Exception) {
                NidLog.w("NidRepository", e)
            }
            NidLog.d("NidRepository",  "checkConfidentId() | blockingMethod | result : ${checkConfidentIdResult?.a()}")
        }
    }
}
