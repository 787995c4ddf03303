/* Stand-in for the sign-in SDK's silent-login callback (the SDK is not served here). */
package com.navercorp.nid.login.callback

import com.navercorp.nid.login.api.model.LoginResult

interface SSOLoginCallback {
    fun onSSOLoginStarted()
    fun onSSOLoginFinished(success: Boolean, result: LoginResult?)
}
