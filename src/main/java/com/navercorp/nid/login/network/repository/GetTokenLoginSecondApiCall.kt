/*
 * Runs one token-login request as a suspend call, sending the given URL, user agent and cookie
 * with the entry point's value() to the API. The raw response is returned unchanged.
 */
package com.navercorp.nid.login.network.repository

import com.navercorp.nid.login.network.api.NidApi
import com.navercorp.nid.login.referrer.NidLoginEntryPoint
import okhttp3.ResponseBody
import retrofit2.Response

internal class GetTokenLoginSecondApiCall(
    private val api: NidApi,
    private val url: String,
    private val userAgent: String,
    private val cookie: String,
    private val point: NidLoginEntryPoint
) {
    /**
     * As an operator invoke, an instance can be called directly from a coroutine, for example
     * call().
     */
    suspend operator fun invoke(): Response<ResponseBody> =
        api.getTokenLogin(
            url,
            userAgent,
            cookie,
            point.value()
        )
}
