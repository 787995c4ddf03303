/*
 * Same forwarding as the common variant, aimed at a Naver login connection callback.
 */
package com.navercorp.nid.login.network.repository

import com.navercorp.nid.login.api.callback.NaverLoginConnectionCallBack

internal class NaverLoginExceptionCallbackContinuation(
    private val exception: Throwable,
    private val callback : NaverLoginConnectionCallBack?,
) {
    fun run(){
        // Non-Exception throwables reach no callback, and a null callback makes this a no-op.
        if (exception is Exception)
            callback?.onExceptionOccured(exception)
    }
}
