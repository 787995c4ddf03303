/*
 * Forwards a caught exception to onExceptionOccurred and does nothing when the callback is null.
 */
package com.navercorp.nid.login.network.repository

import com.navercorp.nid.login.network.callback.NidCheckConfidentIdCallback

internal suspend fun ExceptionCallbackCoroutine(callback: NidCheckConfidentIdCallback?, exception: Throwable) {
    callback?.onExceptionOccurred(exception)
}
