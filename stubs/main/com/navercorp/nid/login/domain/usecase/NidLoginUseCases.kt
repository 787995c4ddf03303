/*
 * Stand-in for the sign-in SDK's login use cases (the SDK is not served here), as the simple-login view model
 * calls them: each hands on to the login repository (server) and the app's NidLoginLocalDataSource.
 */
package com.navercorp.nid.login.domain.usecase

import com.navercorp.nid.account.NidAccountManager
import com.navercorp.nid.login.api.LoginRequestReasonForStatistics
import com.navercorp.nid.login.api.LoginType
import com.navercorp.nid.login.domain.repository.NidLoginRepository
import com.navercorp.nid.login.domain.vo.NidLoginInfo
import com.navercorp.nid.login.domain.vo.NidLoginResult
import com.navercorp.nid.login.domain.vo.NidLoginResultCode
import com.navercorp.nid.login.domain.vo.NidLogoutResult
import com.navercorp.nid.login.domain.vo.NidRSAKey
import com.navercorp.nid.login.domain.vo.NidUserInfo
import com.navercorp.nid.login.ui.broadcast.NidBroadcastSender
import com.navercorp.nid.preference.NidLoginPreferenceManager
import com.navercorp.nid.login.cookie.NidCookieManager

/** Notes the try and sends login.started. */
class ProcessBeforeLoginByLoginType(private val repository: NidLoginRepository) {
    operator fun invoke(id: String, loginType: LoginType, broadcastSender: NidBroadcastSender) {
        if (loginType.isSimpleLogin()) repository.local.saveLastTrySimpleId(id)
        broadcastSender.messageLoginStart(loginType, id)
    }
}

/** Token login with the device token of [id]; a missing token answers as an invalid one. */
class GetLoginResultAndTokenBySimpleToken(private val repository: NidLoginRepository) {
    suspend operator fun invoke(id: String, deviceId: String, locale: String, reason: LoginRequestReasonForStatistics?): NidLoginResult {
        val token = NidAccountManager.getToken(id)
        val secret = NidAccountManager.getTokenSecret(id)
        if (token == null || secret == null) {
            return NidLoginResult(NidLoginInfo(NidLoginResultCode("FAIL"), null, null), NidUserInfo(id, null, null), null, null)
        }
        return repository.loginByToken(id, token, secret, deviceId, locale, reason)
    }
}

/** Keeps the logged-in ids. */
class LoginProcessAssociatedWithID(private val repository: NidLoginRepository) {
    operator fun invoke(userInfo: NidUserInfo) {
        val fullId = userInfo.id ?: return
        if (userInfo.effectiveId == null) return
        NidLoginPreferenceManager.setAccountInfoNaverFullId(fullId)
        NidLoginPreferenceManager.setAccountInfoEffectiveId(userInfo.effectiveId)
        NidLoginPreferenceManager.idType = userInfo.idType
    }
}

/** Keeps the RSA key the answer brought, if any. */
class LoginProcessAssociatedWithRSAKey(private val repository: NidLoginRepository) {
    operator fun invoke(rsaKey: NidRSAKey?) {
        rsaKey ?: return
        repository.local.saveNidRSAKey(rsaKey.publicKeyName, rsaKey.exponent, rsaKey.publicKey, System.currentTimeMillis() / 1000)
    }
}

/** Keeps the login result; a refused token is forgotten on the device. */
class LoginProcessAssociatedWithCredentials(private val repository: NidLoginRepository) {
    operator fun invoke(loginType: LoginType, userInfo: NidUserInfo, loginInfo: NidLoginInfo) {
        val id = userInfo.id ?: return
        if (loginInfo.isLoginSuccess) {
            repository.local.saveNidLoginResult(userInfo, loginInfo)
            repository.local.saveLastLoginData(id, loginType)
            userInfo.effectiveId?.let { repository.local.saveLastLoginSuccessId(it) }
        } else if (loginType.isSimpleLogin()) {
            repository.local.invalidateTokenOnAccount(id)
        }
    }
}

/** Notes the success and sends login.finished. */
class ProcessAfterLoginByLoginType(private val repository: NidLoginRepository) {
    operator fun invoke(id: String, loginType: LoginType, loginInfo: NidLoginInfo, userInfo: NidUserInfo, broadcastSender: NidBroadcastSender) {
        if (loginInfo.isLoginSuccess && loginType.isSimpleLogin()) repository.local.saveLastSuccessSimpleId(id)
        broadcastSender.messageLoginFinish(loginInfo.isLoginSuccess, userInfo.effectiveId, loginType)
    }
}

/** Server logout with the given NID cookies. */
class GetLogoutResult(private val repository: NidLoginRepository) {
    suspend operator fun invoke(cookie: String, reason: LoginRequestReasonForStatistics?): NidLogoutResult = repository.logout(cookie, reason)
}

/** Drops the session cookies before the server is asked (as the legacy logout does). */
class LogoutPreProcessAssociatedWithCredentials(private val repository: NidLoginRepository) {
    operator fun invoke() {
        NidCookieManager.getInstance().removeNidCookie()
    }
}

/** Forgets the last login. */
class LogoutPostProcessAssociatedWithCredentials(private val repository: NidLoginRepository) {
    operator fun invoke(userInfo: NidUserInfo, loginInfo: NidLoginInfo) {
        repository.local.saveLastLoginData("", LoginType.NONE)
    }
}

/** Forgets the logged-in ids. */
class LogoutPostProcessAssociatedWithID(private val repository: NidLoginRepository) {
    operator fun invoke() {
        repository.local.initEffectiveId()
        repository.local.initNaverFullId()
    }
}

class RemoveAccount(private val repository: NidLoginRepository) {
    suspend operator fun invoke(id: String) = repository.local.removeAccount(id)
}

/** Unlinks the device token on the server; true when the server confirmed. */
class DeleteToken(private val repository: NidLoginRepository) {
    suspend operator fun invoke(token: String, tokenSecret: String, deviceId: String, desiredStrictResult: Boolean): Boolean =
        runCatching { repository.deleteToken(token, tokenSecret, deviceId) }.getOrElse { if (desiredStrictResult) false else throw it }
}
