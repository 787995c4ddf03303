/*
 * Coroutine exception handler that reports an uncaught failure to the confident-ID callback.
 * handleException runs on whatever thread the failure happened on, so it launches a new coroutine
 * on the main dispatcher to deliver onExceptionOccurred there.
 */
package com.navercorp.nid.login.network.repository

import com.navercorp.nid.login.network.callback.NidCheckConfidentIdCallback
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext

internal class CheckConfidentIdExceptionHandler(
    private val callback: NidCheckConfidentIdCallback?,
) : AbstractCoroutineContextElement(CoroutineExceptionHandler), CoroutineExceptionHandler {
    override fun handleException(context: CoroutineContext, exception: Throwable) {
        CoroutineScope(Dispatchers.Main).launch {
            ExceptionCallbackCoroutine(callback, exception)
        }
    }
}
