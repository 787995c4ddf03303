/*
 * Wraps the single suspending otnNumber call so the caller can run it on a dispatcher of its
 * choice and get the raw response back.
 */
package com.navercorp.nid.login.network.repository

import com.navercorp.nid.login.network.api.NidApi
import okhttp3.ResponseBody
import retrofit2.Response

internal class OtnNumberRequestContinuation(
    private val api: NidApi,
    private val url : String?,
    private val userAgent : String?,
    private val cookie : String?,
) {
    suspend fun run(): Response<ResponseBody>{
        return  api.otnNumber(url, userAgent,cookie)
    }
}
