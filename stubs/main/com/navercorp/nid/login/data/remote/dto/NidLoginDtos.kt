/*
 * Stand-in for the sign-in SDK's JSON answers of the new login client (the SDK is not served here), read by
 * Moshi; the login stand-in server answers in this shape when asked with version=json.
 */
package com.navercorp.nid.login.data.remote.dto

class LoginInfo(val result: String? = null, val text: String? = null, val inAppView: String? = null)
class UserInfo(val id: String? = null, val effectiveId: String? = null, val idType: String? = null)
class OAuth(val token: String? = null, val tokenSecret: String? = null)
class RsaKey(val keyName: String? = null, val e: String? = null, val n: String? = null)

class LoginResult(val loginInfo: LoginInfo? = null, val additionalUserInfo: UserInfo? = null, val oauth: OAuth? = null, val rsaKey: RsaKey? = null)
class LogoutResult(val loginInfo: LoginInfo? = null, val additionalUserInfo: UserInfo? = null)
class ConfidentIdList(val idList: Map<String, String>? = null)
class DeleteToken(val loginInfo: LoginInfo? = null)
