/*
 * Requests an OTN number on the IO dispatcher, then, back in the caller's context, reads the reply
 * into ResponseData and passes it to the callback. Any throwable from the request or the parsing
 * goes to the companion's errorHandling along with the same data object.
 */
package com.navercorp.nid.login.network.repository

import com.navercorp.nid.log.NidLog
import com.navercorp.nid.login.api.callback.CommonConnectionCallBack
import com.navercorp.nid.login.api.model.ResponseData
import com.navercorp.nid.login.cookie.NidCookieManager
import com.navercorp.nid.login.network.api.NidApi
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class RegisterOtpContinuation(
    private val data : ResponseData,
    private val callback : CommonConnectionCallBack?,
    private val api: NidApi,
    private val url: String?,
    private val userAgent: String?,
    private val cookie: String?,
    private val companion: NidRepository.Companion,
) {

    suspend fun run(){
        try {
            val response = withContext(Dispatchers.IO) {
                api.otnNumber(url, userAgent, cookie)
            }
            // A non-success reply has no body, so the error body supplies the content; if both are
            // null, it stays null.
            val responseData = response.body()?.string() ?: response.errorBody()?.string()
            NidLog.d(
                NidRepository::class.java.simpleName,
                "registerOTP() | isBlockingMethod | body : $responseData"
            )
            data.mCookieList =
                NidCookieManager.getInstance().getCookieFromHeader(response.headers().toMultimap())
            data.setContent(responseData, response.headers().toMultimap())
            callback?.onResult(data)

        } catch (exception : Throwable)
        {
            companion.errorHandling(data, exception)
        }
    }

}
