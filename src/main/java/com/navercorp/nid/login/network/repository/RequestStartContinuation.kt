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
    val rid: String?,
    private val commonCallback: CommonConnectionCallBack?,
) {
    constructor(callBack: NaverLoginConnectionCallBack?, loginType: LoginType, rid: String) :
        this(callBack, loginType, rid, null)

    constructor(commonCallback: CommonConnectionCallBack?) : this(null, null, null, commonCallback)

    /**
     * Does nothing when callBack is null; LoginCallbackContinuation invokes it on Main.
     */
    fun invoke() {
        callBack?.onRequestStart(loginType, rid ?: "")
    }

    fun run(){
        commonCallback?.onRequestStart()
    }
}
