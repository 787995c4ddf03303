package com.navercorp.nid.login.network.repository

import com.navercorp.nid.login.network.api.NidApi
import com.navercorp.nid.login.referrer.NidLoginEntryPoint
import okhttp3.ResponseBody
import retrofit2.Response

internal class GetTokenLoginSecondApiCall(
    private val api: NidApi,
    private val clientId: String,
    private val clientSecret: String,
    private val code: String,
    private val point: NidLoginEntryPoint
) {
    /**
     * Returns the raw Response without checking its status; callers read body() or errorBody()
     * themselves. point is sent as value().
     */
    suspend operator fun invoke(): Response<ResponseBody> =
        api.getTokenLogin(
            clientId,
            clientSecret,
            code,
            point.value()
        )
}
