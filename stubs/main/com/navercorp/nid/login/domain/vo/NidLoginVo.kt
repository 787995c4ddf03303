/* Stand-in for the sign-in SDK's login value objects of the new data layer (the SDK is not served here). */
package com.navercorp.nid.login.domain.vo

import com.navercorp.nid.login.api.model.LoginErrorCode

/** The server's result code: SUCCESS, or a failure with the message to show (or a page to open). */
class NidLoginResultCode(val value: String?) {
    val isNeedShowWebView: Boolean get() = value == "NEED_WEBVIEW"
    val errorCode: LoginErrorCode
        get() = when (value) {
            "SUCCESS" -> LoginErrorCode.NONE
            "CANCEL" -> LoginErrorCode.COMMON_SIGNIN_USER_CANCEL_ERROR
            else -> LoginErrorCode.COMMON_SIGNIN_EXCEPTIONAL_ERROR
        }
}

class NidLoginInfo(val code: NidLoginResultCode, val text: String?, val inAppView: String?) {
    val isLoginSuccess: Boolean get() = code.value == "SUCCESS"
    val isLoginFail: Boolean get() = code.value == "FAIL"
    override fun toString() = "NidLoginInfo(${code.value}, $text)"
}

class NidUserInfo(val id: String?, val effectiveId: String?, val idType: String?) {
    override fun toString() = "NidUserInfo($id)"
}

class NidRSAKey(val publicKey: String, val exponent: String, val publicKeyName: String)

class NidOAuth(val token: String?, val tokenSecret: String?)

/** What a login request answered. */
class NidLoginResult(val loginInfo: NidLoginInfo?, val userInfo: NidUserInfo?, val rsaKey: NidRSAKey?, val oauth: NidOAuth?)

class NidLogoutResult(val loginInfo: NidLoginInfo?, val userInfo: NidUserInfo?)

/** An id on the device for simple (token) login. */
data class NidSimpleLoginId(val fullId: String, val isLoggedIn: Boolean, val isPreferred: Boolean, val tokenCreatedTimeStamp: Long)
