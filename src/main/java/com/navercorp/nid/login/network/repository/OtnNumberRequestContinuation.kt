package com.navercorp.nid.login.network.repository

import com.navercorp.nid.login.network.api.NidApi
import okhttp3.ResponseBody
import retrofit2.Response

/**
 * Only issues the request. The caller picks the dispatcher and handles any exception.
 */
internal class OtnNumberRequestContinuation(
    private val api: NidApi,
    private val responseType : String?,
    private val deviceName : String?,
    private val osVersion : String?,
) {
    suspend fun run(): Response<ResponseBody>{
        return  api.otnNumber(responseType, deviceName,osVersion)
    }
}
