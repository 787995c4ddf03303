/*
 * Stand-in for the sign-in SDK's login preferences (the SDK is not served here): one SharedPreferences file
 * of the app, reached through NidAppContext. Times are epoch seconds unless named otherwise.
 */
package com.navercorp.nid.preference

import android.content.Context
import android.content.SharedPreferences
import com.navercorp.nid.NidAppContext
import com.navercorp.nid.login.api.LoginType
import com.navercorp.nid.login.api.model.LoginFailType
import com.navercorp.nid.login.domain.vo.NidLoginInfo
import com.navercorp.nid.login.domain.vo.NidUserInfo

object NidLoginPreferenceManager {
    private val prefs: SharedPreferences
        get() = NidAppContext.ctx.getSharedPreferences("nid_login", Context.MODE_PRIVATE)

    private fun str(key: String): String? = prefs.getString(key, null)
    private fun put(key: String, value: String?) = prefs.edit().putString(key, value).apply()
    private fun putLong(key: String, value: Long) = prefs.edit().putLong(key, value).apply()

    /** The RSA key the login server last handed out (modulus, exponent, key name). */
    class RSAKey(val publicKey: String, val exponent: String, val publicKeyName: String)

    fun setRSAKey(key: String, e: String, n: String, issueTime: Long) {
        prefs.edit().putString("rsa_key_name", key).putString("rsa_e", e).putString("rsa_n", n)
            .putLong("rsa_issue_time", issueTime).apply()
    }

    fun getRSAKey(): RSAKey = RSAKey(str("rsa_n") ?: "", str("rsa_e") ?: "", str("rsa_key_name") ?: "")

    val rsaKeyIssueTime: Long get() = prefs.getLong("rsa_issue_time", 0L)

    /** Ids of the logged-in account; null once logged out. */
    val effectiveId: String? get() = str("effective_id")
    val naverFullId: String? get() = str("full_id")
    /** Kind of the logged-in id as the server names it (e.g. "NAVER", "OG" for a group id). */
    var idType: String?
        get() = str("id_type")
        set(value) = put("id_type", value)

    fun setAccountInfoEffectiveId(id: String?) = put("effective_id", id)
    fun setAccountInfoNaverFullId(id: String?) = put("full_id", id)

    val lastLoginId: String? get() = str("last_login_id")?.ifEmpty { null }

    fun setLastLoginData(fullId: String, loginType: LoginType) {
        prefs.edit().putString("last_login_id", fullId).putString("last_login_type", loginType.name).apply()
    }

    /** The result of the last login of the new data layer (its code and message). */
    fun setNidLoginResult(userInfo: NidUserInfo, loginInfo: NidLoginInfo) {
        prefs.edit().putString("last_result_id", userInfo.id).putString("last_result_code", loginInfo.code.value).apply()
    }

    fun setLastLoginFailed(type: LoginFailType) = put("last_login_failed", type.name)
    fun setLastLoginSuccessId(id: String) = put("last_login_success_id", id)
    fun setLastLoginSuccessTimestamp(time: Long) = putLong("last_login_success_time", time)
    fun setLastTrySimpleId(id: String) = put("last_try_simple_id", id)
    fun setLastSuccessSimpleId(id: String) = put("last_success_simple_id", id)

    var needSSOLogin: Boolean
        get() = prefs.getBoolean("need_sso_login", true)
        set(value) = prefs.edit().putBoolean("need_sso_login", value).apply()

    var lastReqRefreshTime: Long
        get() = prefs.getLong("last_req_refresh_time", 0L)
        set(value) = putLong("last_req_refresh_time", value)

    var lastReqCheckConfidentId: Long
        get() = prefs.getLong("last_req_check_confident_id", 0L)
        set(value) = putLong("last_req_check_confident_id", value)

    var keySendingNow: String?
        get() = str("key_sending_now")
        set(value) = put("key_sending_now", value)

    var keySendingDone: String?
        get() = str("key_sending_done")
        set(value) = put("key_sending_done", value)
}
