/* Stand-in for the sign-in SDK's request reasons (the SDK is not served here): sent as `statistics`. */
package com.navercorp.nid.login.api

enum class LoginRequestReasonForStatistics(val value: String?) {
    SSO("sso"), LOGIN("login"), SIMPLE_LOGIN("simple"), LOGOUT("logout"), DELETE_ID("delete")
}
