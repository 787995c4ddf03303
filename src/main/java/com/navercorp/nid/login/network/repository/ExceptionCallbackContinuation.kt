/*
 * Passes a caught throwable to a common connection callback's exception handler.
 */
package com.navercorp.nid.login.network.repository

import com.navercorp.nid.login.api.callback.CommonConnectionCallBack

internal class ExceptionCallbackContinuation(
    private val exception: Throwable,
    private val callback : CommonConnectionCallBack?,
) {
     fun run(){
         // Errors and other non-Exception throwables are dropped silently.
         if (exception is Exception)
             callback?.onExceptionOccured(exception)
     }

}
