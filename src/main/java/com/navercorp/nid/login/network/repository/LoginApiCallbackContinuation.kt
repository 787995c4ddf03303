package com.navercorp.nid.login.network.repository

import com.navercorp.nid.login.network.api.NidApi
import com.navercorp.nid.login.referrer.NidLoginEntryPoint

internal class LoginApiCallbackContinuation(
    val nidApi: NidApi,
    val loginId: String,
    val loginPw: String,
    val loginKey: String,
    val point: NidLoginEntryPoint
) {
    /**
     * Sends the same request as LoginApiCallContinuation; LoginCallbackContinuation runs it on IO.
     */
    suspend operator fun invoke() = nidApi.login(loginId, loginPw, loginKey, point.value())
}
