/* Stand-in for the sign-in SDK's login-state listener (the SDK is not served here). */
package com.navercorp.nid.login.broadcast

interface NidStateCallback {
    fun onLoginStart(type: String, desc: String)
    /** The logged-in id. */
    fun onLoginFinish(result: String)
    fun onLoginFinish(result: Boolean, type: String, desc: String)
    fun onLogoutStart(type: String, desc: String)
    fun onLogoutFinish()
}
