/* Stand-in for the sign-in SDK's login request callback (the SDK is not served here). */
package com.navercorp.nid.login.api.callback

import com.navercorp.nid.login.api.LoginType
import com.navercorp.nid.login.api.model.LoginResult

interface NaverLoginConnectionCallBack {
    fun onRequestStart(loginType: LoginType?, id: String)
    fun onResult(loginType: LoginType?, id: String, result: LoginResult)
    fun onExceptionOccured(e: Exception)
}
