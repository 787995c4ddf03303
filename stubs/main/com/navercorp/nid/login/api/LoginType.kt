/* Stand-in for the sign-in SDK's login kinds (the SDK is not served here). */
package com.navercorp.nid.login.api

enum class LoginType {
    NONE, AUTO, NORMAL, TOKEN, GET_TOKEN, GET_TOKEN_NOCOOKIE, SNS_LOGIN;

    /** Whether a successful login of this kind keeps its session (cookies, ids, device token). */
    fun isSaveResult(): Boolean = this != NONE && this != AUTO && this != GET_TOKEN_NOCOOKIE

    /** Logins with a device token (simple login). */
    fun isSimpleLogin(): Boolean = this == TOKEN || this == GET_TOKEN
}
