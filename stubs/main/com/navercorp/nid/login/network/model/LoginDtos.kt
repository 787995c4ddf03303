/*
 * Stand-in for the sign-in SDK's JSON answers of the legacy client (the SDK is not served here); read
 * with Gson only when NidRepository.type is not XML. The four parts are shared by all answers.
 */
package com.navercorp.nid.login.network.model

class LoginInfoData(val result: String? = null, val text: String? = null, val title: String? = null, val inAppView: String? = null)
class UserInfoData(val id: String? = null, val effectiveId: String? = null, val idType: String? = null)
class OAuthData(val token: String? = null, val tokenSecret: String? = null)
class RsaKeyData(val keyName: String? = null, val e: String? = null, val n: String? = null)

class GetTokenLoginDto(val loginInfo: LoginInfoData? = null, val additionalUserInfo: UserInfoData? = null, val oauth: OAuthData? = null, val rsaKey: RsaKeyData? = null)
class TokenLoginDto(val loginInfo: LoginInfoData? = null, val additionalUserInfo: UserInfoData? = null, val rsaKey: RsaKeyData? = null)
class DeleteTokenDto(val loginInfo: LoginInfoData? = null, val additionalUserInfo: UserInfoData? = null)
class LogoutDto(val loginInfo: LoginInfoData? = null)
class RefreshCookieDto(val loginInfo: LoginInfoData? = null, val additionalUserInfo: UserInfoData? = null)
/** Answer of the confident-id check: effective id -> confident id, for the ids that have one. */
class CheckConfidentIdDto(val idList: Map<String, String>? = null)
