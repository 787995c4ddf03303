/* Stand-in for the sign-in SDK's confident-id callback (the SDK is not served here). */
package com.navercorp.nid.login.network.callback

import com.navercorp.nid.login.network.model.CheckConfidentIdDto

interface NidCheckConfidentIdCallback {
    fun setIdList(idList: List<String>)
    fun onRequestStart()
    fun onResult(result: CheckConfidentIdDto?)
    fun onExceptionOccured(e: Exception)
    fun onExceptionOccurred(t: Throwable) { if (t is Exception) onExceptionOccured(t) }
}
