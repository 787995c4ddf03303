/* Stand-in for the sign-in SDK's logout callback (the SDK is not served here). */
package com.navercorp.nid.login.callback

interface LogoutEventCallback {
    fun onLogoutStart()
    fun onLogoutResult(success: Boolean)
}
