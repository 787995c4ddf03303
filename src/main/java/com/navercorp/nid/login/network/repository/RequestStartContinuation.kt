package com.navercorp.nid.login.network.repository

import com.navercorp.nid.login.api.LoginType
import com.navercorp.nid.login.api.callback.NaverLoginConnectionCallBack

internal class RequestStartContinuation(
    val callBack: NaverLoginConnectionCallBack?,
    val loginType: LoginType,
    val clientId: String
) {
    /**
     * Does nothing when callBack is null; LoginCallbackContinuation invokes it on Main.
     */
    fun invoke() {
        callBack?.onRequestStart(loginType, clientId)
    }
}
