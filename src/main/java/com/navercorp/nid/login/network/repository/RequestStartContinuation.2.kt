package com.navercorp.nid.login.network.repository

import com.navercorp.nid.login.api.callback.CommonConnectionCallBack

/**
 * Signals that a request has begun. Nothing happens when no callback is given.
 */
internal class RequestStartContinuation(
    private val callback: CommonConnectionCallBack?,
) {
    fun run(){
        callback?.onRequestStart()
    }
}
