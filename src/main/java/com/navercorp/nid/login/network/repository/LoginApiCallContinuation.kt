package com.navercorp.nid.login.network.repository

import com.navercorp.nid.login.network.api.NidApi
import com.navercorp.nid.login.referrer.NidLoginEntryPoint

internal class LoginApiCallContinuation(
    val nidApi: NidApi,
    val loginId: String,
    val loginPw: String,
    val loginKey: String,
    val point: NidLoginEntryPoint
) {
    /**
     * No dispatcher switch happens here; LoginContinuation runs it on IO.
     */
    suspend operator fun invoke() = nidApi.login(loginId, loginPw, loginKey, point.value())
}
