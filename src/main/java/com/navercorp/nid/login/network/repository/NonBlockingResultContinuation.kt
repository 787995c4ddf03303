/*
 * Fills ResponseData from a finished Retrofit response and passes it to the callback: the body
 * text is logged, header cookies are stored, content is set, then onResult fires.
 */
package com.navercorp.nid.login.network.repository

import com.navercorp.nid.log.NidLog
import com.navercorp.nid.login.api.callback.CommonConnectionCallBack
import com.navercorp.nid.login.api.model.ResponseData
import com.navercorp.nid.login.cookie.NidCookieManager
import okhttp3.ResponseBody
import retrofit2.Response

internal class NonBlockingResultContinuation(
    private val response : Response<ResponseBody>,
    private val data: ResponseData,
    private val callback : CommonConnectionCallBack?,
) {
    fun run(){
        // Retrofit gives a body only on success, so the error body is the fallback; if both are
        // null, responseData stays null.
        val responseData =
            response.body()?.string() ?: response.errorBody()?.string()
        NidLog.d(
            NidRepository::class.java.simpleName,
            "registerOTP() | nonBlockingMethod | body : $responseData"
        )
        data.mCookieList =
            NidCookieManager.getInstance().getCookieFromHeader(response.headers().toMultimap())
        data.setContent(responseData, response.headers().toMultimap())
        callback?.onResult(data)
    }
}
