package com.navercorp.nid.login.data.local

import android.accounts.Account
import android.accounts.AccountManager

import com.navercorp.nid.NidAppContext
import com.navercorp.nid.account.AccountDefine
import com.navercorp.nid.account.NidAccountManager
import com.navercorp.nid.idp.IDPPreferenceManager
import com.navercorp.nid.log.NidLog
import com.navercorp.nid.login.R
import com.navercorp.nid.login.api.LoginType
import com.navercorp.nid.login.api.model.LoginFailType
import com.navercorp.nid.login.domain.vo.NidLoginInfo
import com.navercorp.nid.login.domain.vo.NidRSAKey
import com.navercorp.nid.login.domain.vo.NidUserInfo
import com.navercorp.nid.preference.NidLoginPreferenceManager
import com.navercorp.nid.utils.AppUtil
import com.navercorp.nid.utils.NidSystemInfo
import com.navercorp.nid.utils.NidTimestamp

import java.util.HashMap

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * The data source that handles local devices data
 *
 * @see com.navercorp.nid.account.NidAccountManager
 */
class NidLoginLocalDataSource {

    fun saveNidLoginResult(userInfo: NidUserInfo, loginInfo: NidLoginInfo) {
        NidLoginPreferenceManager.setNidLoginResult(userInfo, loginInfo)
    }

    fun saveNidRSAKey(key: String, e: String, n: String, rsaKeyIssueTime: Long) {
        NidLoginPreferenceManager.setRSAKey(key, e, n, rsaKeyIssueTime)
    }

    fun loadNidRSAKey(): NidRSAKey {
        val rsaKey = NidLoginPreferenceManager.getRSAKey()
        return NidRSAKey(rsaKey.publicKey, rsaKey.exponent, rsaKey.publicKeyName)
    }

    fun deleteNidRSAKey() {
        // Deleting the key stores empty strings and a zero issue time instead of removing the
        // entries.
        NidLoginPreferenceManager.setRSAKey("", "", "", 0L)
    }

    fun getNidRSAKeyIssueTime(): Long {
        // This is 0 after deleteNidRSAKey.
        return NidLoginPreferenceManager.rsaKeyIssueTime
    }

    fun setConfidentIdToAccountManager(confidentIdMap: Map<String, String>) {
        NidAccountManager.setHasConfidentId(NidAppContext.ctx, HashMap(confidentIdMap))
    }

    /**
     * Adds an account on the device by tokens
     *
     * @see com.navercorp.nid.account.NidAccountManager
     */
    fun addAccount(id: String, token: String, tokenSecret: String) {
        val ctx = NidAppContext.ctx
        try {
            NidAccountManager.setAccountOnManager(ctx, id, token, tokenSecret)
        } catch (e: Throwable) {
            // only a security exception is reported to the user; other failures are ignored
            if (e !is SecurityException) return

            val errorString = ctx.getString(R.string.nid_simple_id_security_exception)
            // The security message is formatted with the authenticator app name as its argument.
            val authenticator = NidAccountManager.getAuthenticatorAppName(ctx)

            NidAppContext.toast(String.format(errorString, authenticator))
        }
    }

    /**
     * Remove an account on the device
     *
     * @param id [String] id of the account to remove
     * @see com.navercorp.nid.account.NidAccountManager
     */
    suspend fun removeAccount(id: String) {
        val ctx = NidAppContext.ctx
        val mgr = AccountManager.get(ctx)
        val packageName = NidAccountManager.getAuthenticatorPackageName(ctx)
        val application = AppUtil.getApplicationName(ctx)
        // This app counts as the authenticator only when its application name equals the
        // authenticator package name.
        val isAuthenticator = application == packageName

        // With battery optimization on and this app not the authenticator, the account is removed
        // directly and nothing is awaited. In every other case, removal goes through the future
        // below.
        if (NidSystemInfo.isBatteryOptimization() && !isAuthenticator) {
            mgr.removeAccountExplicitly(Account(id, AccountDefine.ACCOUNT_TYPE))
        } else {
            // The callback and handler are null, so the outcome is available only through the
            // returned future.
            val future = mgr.removeAccount(Account(id, AccountDefine.ACCOUNT_TYPE), null, null, null)
            // Reading future.result blocks until removal finishes, so it is read inside
            // withContext rather than in the caller's context.
            val result = withContext(Dispatchers.IO) { future.result }
            NidLog.d(TAG, "result : $result")
        }
    }

    /**
     * Disable Single Sign on
     */
    fun disableSingleSignOn() {
        // The flag is written only when it is currently true, so a flag that is already false
        // causes no write.
        if (NidLoginPreferenceManager.needSSOLogin) {
            NidLoginPreferenceManager.needSSOLogin = false
        }
    }

    /**
     * Invalidate Token
     *
     *
     * @param id [String] target account ID to invalidate
     */
    fun invalidateTokenOnAccount(id: String) {
        NidAccountManager.invalidateToken(id)
    }

    /**
     * Initialize EffectiveId
     */
    fun initEffectiveId() {
        // Passing null resets the stored effective ID.
        NidLoginPreferenceManager.setAccountInfoEffectiveId(null)
    }

    /**
     * Initialize NaverFullId
     */
    fun initNaverFullId() {
        // Passing null resets the stored full ID.
        NidLoginPreferenceManager.setAccountInfoNaverFullId(null)
    }

    /**
     * Loads last try access token (who logged in by idp)
     *
     * @return [String] last try access token
     */
    fun loadLastTryAccessToken(): String? {
        return IDPPreferenceManager.lastTryAccessToken
    }

    /**
     * Loads last try ID provider (who logged in by idp)
     *
     * @return [String] last try providerName
     */
    fun loadLastTryIDProvider(): String? {
        return IDPPreferenceManager.lastTryIdProvider
    }

    /**
     * Loads last try userId (who logged in by user)
     *
     * @return [String] last try userId
     */
    fun loadLastTryUserId(): String? {
        return IDPPreferenceManager.lastTryUserId
    }

    /**
     * Saves accessToken (who logged in by idp)
     *
     * @param lastTryAccessToken [String] participant accessToken
     */
    fun saveLastTryAccessToken(lastTryAccessToken: String?) {
        IDPPreferenceManager.lastTryAccessToken = lastTryAccessToken
    }

    /**
     * Saves ID provider (who logged in by idp)
     *
     * @param providerName [String] participant ID provider name
     */
    fun saveLastTryIDProvider(providerName: String) {
        IDPPreferenceManager.lastTryIdProvider = providerName
    }

    /**
     * Saves userId (who logged in by user)
     *
     * @param lastTryUserId [String] participant userId
     */
    fun saveLastTryUserId(lastTryUserId: String?) {
        IDPPreferenceManager.lastTryUserId = lastTryUserId
    }

    /**
     * Saves confident id of the account
     */
    fun saveConfidentId(effectiveId: String, confidentId: String) {
        // The last argument is true only when at least one account is already registered.
        NidAccountManager.setHasConfidentId(NidAppContext.ctx, effectiveId, true, confidentId, NidAccountManager.getAccountCount() > 0)
    }

    /**
     * Saves last request refresh time
     */
    fun saveLastRequestRefreshTime() {
        NidLoginPreferenceManager.lastReqRefreshTime = NidTimestamp.current()
    }

    /**
     * Saves last login data
     *
     * @param naverFullId the full form of id
     * @param loginType the type of login
     */
    fun saveLastLoginData(naverFullId: String, loginType: LoginType) {
        NidLoginPreferenceManager.setLastLoginData(naverFullId, loginType)
    }

    /**
     * Saves last login failed
     */
    fun saveLastLoginFailed(loginFailType: LoginFailType) {
        NidLoginPreferenceManager.setLastLoginFailed(loginFailType)
    }

    /**
     * Saves last login success ID and timestamp
     *
     * @param effectiveId the participant effectiveId
     */
    fun saveLastLoginSuccessId(effectiveId: String) {
        // The success ID and its timestamp are written together, so the timestamp always belongs
        // to the most recently saved success.
        NidLoginPreferenceManager.setLastLoginSuccessId(effectiveId)
        NidLoginPreferenceManager.setLastLoginSuccessTimestamp(NidTimestamp.current())
    }

    /**
     * Saves last try's simple ID
     *
     * @param id the participant simpleId
     */
    fun saveLastTrySimpleId(id: String) {
        NidLoginPreferenceManager.setLastTrySimpleId(id)
    }

    /**
     * Saves last success simple ID
     *
     * @param id the participant simpleId
     */
    fun saveLastSuccessSimpleId(id: String) {
        NidLoginPreferenceManager.setLastSuccessSimpleId(id)
    }


    companion object {
        const val TAG = "NidLoginLocalDataSource"
    }
}
