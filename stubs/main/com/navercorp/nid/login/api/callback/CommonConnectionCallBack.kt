/* Stand-in for the sign-in SDK's plain request callback (the SDK is not served here). */
package com.navercorp.nid.login.api.callback

import com.navercorp.nid.login.api.model.ResponseData

interface CommonConnectionCallBack {
    fun onRequestStart()
    fun onResult(data: ResponseData)
    fun onExceptionOccured(e: Exception)
}
