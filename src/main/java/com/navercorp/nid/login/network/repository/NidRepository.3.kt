package com.navercorp.nid.login.network.repository

import android.content.Context
import com.google.gson.Gson
import com.navercorp.nid.login.api.callback.CommonConnectionCallBack
import com.navercorp.nid.login.api.model.LoginResult
import com.navercorp.nid.login.api.model.ResponseData
import com.navercorp.nid.login.network.api.NidApi
import com.navercorp.nid.login.network.model.RefreshCookieDto
import kd.t_2
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import tc.e0_2

class NidRepository {
    companion object {
        // The response type and service code arguments are left to the API defaults.
        private suspend fun requestRefreshCookie(
            api: NidApi,
            accessToken: String,
            refreshToken: String,
            issuedAt: Long,
            expiresAt: Long,
            clientId: String,
            deviceId: String,
            adId: String,
        ): t_2<e0_2> = withContext(Dispatchers.IO) {
            api.refreshCookie(
                accessToken = accessToken,
                refreshToken = refreshToken,
                accessTokenIssuedAt = issuedAt.toString(),
                accessTokenExpiresAt = expiresAt.toString(),
                clientId = clientId,
                signature = deviceId,
                advertisingId = adId,
            )
        }


        /**
         * Runs the refresh end to end. The callback is optional and is always invoked on Main.
         * Exceptions from the request or parsing are not caught here: they propagate to the caller
         * and onResult is not reached.
         */
        suspend fun refreshCookie(
            back: CommonConnectionCallBack? = null,
            api: NidApi,
            accessToken: String,
            refreshToken: String,
            issuedAt: Long,
            expiresAt: Long,
            clientId: String,
            deviceId: String,
            adId: String,
            responseData: ResponseData,
            loginResult: LoginResult,
            context: Context
        ) {
            // onRequestStart fires on Main before the request is sent, so UI work never overlaps
            // the network call.
            withContext(Dispatchers.Main) {
                back?.onRequestStart()
            }

            // requestRefreshCookie switches to IO itself, so this call is safe from the Main-bound
            // caller.
            val response = requestRefreshCookie(
                api = api,
                accessToken = accessToken,
                refreshToken = refreshToken,
                issuedAt = issuedAt,
                expiresAt = expiresAt,
                clientId = clientId,
                deviceId = deviceId,
                adId = adId,
            )

            withContext(Dispatchers.Main) {
                if (type == Type.XML) {
                    // The elvis falls back to d() only when a() gives null; if both are null,
                    // expiredData is null.
                    val expiredData: String? =
                        (response.a() ?: response.d())?.o()
                    val setCookie = response.e().o()

                    responseData.setContent(expiredData, setCookie)
                    loginResult.responseData = responseData
                } else {
                    val gson = Gson()
                    val data =
                        (response.a() ?: response.d())?.o()
                    // If data is null, fromJson returns null and assigning it to this non-null
                    // type throws.
                    val cookieDto: RefreshCookieDto =
                        gson.fromJson(data, RefreshCookieDto::class.java)
                    loginResult.setLoginResultData(cookieDto.loginInfo)
                    loginResult.setLoginResultData(cookieDto.additionalUserInfo)
                }

                // This runs before onResult, so the callback receives the already processed
                // result.
                loginResult.prcessAfterRefreshCookie(context)
                back?.onResult(loginResult)
            }
        }

        // The response type and service code arguments are left to the API defaults.
        private suspend fun refreshCookieRequestCall(
            api: NidApi,
            accessToken: String,
            refreshToken: String,
            issuedAt: Long,
            expiresAt: Long,
            clientId: String,
            deviceId: String,
            adId: String
        ): t_2<e0_2> {
            // This does not switch dispatcher; callers wrap it in IO, as refreshCookieWorker does.
            return api.refreshCookie(
                accessToken = accessToken,
                refreshToken = refreshToken,
                accessTokenIssuedAt = issuedAt.toString(),
                accessTokenExpiresAt = expiresAt.toString(),
                clientId = clientId,
                signature = deviceId,
                advertisingId = adId,
            )
        }

        private suspend fun refreshCookieWorker(
            responseData: ResponseData,
            loginResult: LoginResult,
            context: Context,
            deviceAdInfoData: RefreshCookieDeviceAdInfoData,
            api: NidApi,
            accessToken: String,
            refreshToken: String,
            issuedAt: Long,
            expiresAt: Long,
            clientId: String,
            deviceId: String,
            adId: String
        ) {
            try {
                val response = withContext(Dispatchers.IO) {
                    refreshCookieRequestCall(
                        api,
                        accessToken,
                        refreshToken,
                        issuedAt,
                        expiresAt,
                        clientId,
                        deviceId,
                        adId
                    )
                }
                if (type == Type.XML) {
                    val expiredData: String? =
                        (response.a() ?: response.d())?.o()
                    val setCookie = response.e().o()

                    responseData.setContent(expiredData, setCookie)
                    loginResult.responseData = responseData
                } else {
                    val gson = Gson()
                    val data =
                        (response.a() ?: response.d())?.o()
                    val cookieDto: RefreshCookieDto =
                        gson.fromJson(data, RefreshCookieDto::class.java)
                    loginResult.setLoginResultData(cookieDto.loginInfo)
                    loginResult.setLoginResultData(cookieDto.additionalUserInfo)
                }
                loginResult.prcessAfterRefreshCookie(context)
                // This is checked only after prcessAfterRefreshCookie, and postProcess needs both
                // flags true.
                if (deviceAdInfoData.isAbleToSendAdid && loginResult.isLoginSuccess) {
                    deviceAdInfoData.postProcess()
                }
            } catch (e: Throwable) {
                // Failures from the request, parsing or post-processing all end here instead of
                // reaching the caller.
                errorHandling(loginResult, e)
            }
        }

        private suspend fun registerOtpApiCall(
            api: NidApi,
            packageName: String,
            weirdCharacter: String,
            deviceId: String,
        ) = api.otnNumber(
            packageName, weirdCharacter, deviceId
        )
    }
}
