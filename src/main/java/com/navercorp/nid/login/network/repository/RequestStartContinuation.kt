package com.navercorp.nid.login.network.repository

import com.navercorp.nid.login.api.LoginType
import com.navercorp.nid.login.api.callback.CommonConnectionCallBack
import com.navercorp.nid.login.api.callback.NaverLoginConnectionCallBack

/**
 * Signals that a request has begun, to a login callback (invoke) or to a plain one (run). Nothing happens
 * when no callback is given.
 */
internal class RequestStartContinuation private constructor(
    val callBack: NaverLoginConnectionCallBack?,
    val loginType: LoginType?,
    val clientId: String?,
    private val callback: CommonConnectionCallBack?,
) {
    constructor(callBack: NaverLoginConnectionCallBack?, loginType: LoginType, clientId: String) :
        this(callBack, loginType, clientId, null)

    constructor(callback: CommonConnectionCallBack?) : this(null, null, null, callback)

    /**
     * Does nothing when callBack is null; LoginCallbackContinuation invokes it on Main.
     */
    fun invoke() {
        callBack?.onRequestStart(loginType, clientId ?: "")
    }

    fun run(){
        callback?.onRequestStart()
    }
}
