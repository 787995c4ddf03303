/*
 * Stand-in for the sign-in SDK's login repository (the SDK is not served here): requests through the first
 * commit's NidLoginApi (signed like the legacy client, NidHmacExt's signature without URL encoding since
 * Retrofit encodes the query), answers read into the domain objects.
 */
package com.navercorp.nid.login.data.repository

import com.navercorp.nid.crypto.NidHmac
import com.navercorp.nid.login.LoginDefine
import com.navercorp.nid.login.api.LoginRequestReasonForStatistics
import com.navercorp.nid.login.base.network.NidLoginApi
import com.navercorp.nid.login.crypto.loginHmacSignatureWithoutUrlEncoder
import com.navercorp.nid.login.data.local.NidLoginLocalDataSource
import com.navercorp.nid.login.data.remote.dto.LoginInfo
import com.navercorp.nid.login.data.remote.dto.UserInfo
import com.navercorp.nid.login.domain.repository.NidLoginRepository
import com.navercorp.nid.login.domain.vo.NidLoginInfo
import com.navercorp.nid.login.domain.vo.NidLoginResult
import com.navercorp.nid.login.domain.vo.NidLoginResultCode
import com.navercorp.nid.login.domain.vo.NidLogoutResult
import com.navercorp.nid.login.domain.vo.NidOAuth
import com.navercorp.nid.login.domain.vo.NidRSAKey
import com.navercorp.nid.login.domain.vo.NidUserInfo
import com.navercorp.nid.login.network.repository.Type
import com.navercorp.nid.login.network.repository.getNonceString
import com.navercorp.nid.login.network.repository.percentEncode
import com.navercorp.nid.login.network.repository.query
import com.navercorp.nid.login.referrer.NidLoginEntryPoint

class NidLoginRepositoryImpl(override val local: NidLoginLocalDataSource, private val api: NidLoginApi) : NidLoginRepository {

    private fun signed(values: MutableMap<String?, String?>, tokenSecret: String?): Map<String, String> {
        values["oauth_consumer_key"] = "YOUR_OAUTH_CONSUMER_KEY"
        values["oauth_nonce"] = getNonceString(20)
        values["oauth_signature_method"] = "HMAC_SHA1"
        values["oauth_timestamp"] = (System.currentTimeMillis() / 1000).toString()
        values["oauth_version"] = "1.0"
        values["svc"] = LoginDefine.SVC
        values["version"] = Type.JSON.version
        val sorted = values.toSortedMap(compareBy { it }).toMutableMap()
        val plain = sorted.mapValues { (key, value) -> if (key == "oauth_token") value?.percentEncode() else value }.toMutableMap()
        val signature = NidHmac.loginHmacSignatureWithoutUrlEncoder(plain.query(), "YOUR_OAUTH_CONSUMER_SECRET", tokenSecret)
        return (sorted + ("oauth_signature" to signature)).filter { it.key != null && it.value != null }
            .map { it.key!! to it.value!! }.toMap(LinkedHashMap())
    }

    private fun LoginInfo?.toVo() = this?.let { NidLoginInfo(NidLoginResultCode(it.result), it.text, it.inAppView) }
    private fun UserInfo?.toVo() = this?.let { NidUserInfo(it.id, it.effectiveId, it.idType) }

    override suspend fun loginByToken(id: String, token: String, tokenSecret: String, deviceId: String, locale: String, reason: LoginRequestReasonForStatistics?): NidLoginResult {
        val values: MutableMap<String?, String?> = mutableMapOf("mode" to "req_xauth", "oauth_token" to token, "device_id" to deviceId,
            "locale" to locale, "nvlong" to "on", "statistics" to reason?.value)
        val body = api.getLoginResultAndToken(NidLoginEntryPoint.SIMPLE_LOGIN.value(), signed(values, tokenSecret)).body()
        // a refused login names no user: it is about the id that was asked
        return NidLoginResult(body?.loginInfo.toVo(), body?.additionalUserInfo.toVo() ?: NidUserInfo(id, null, null),
            body?.rsaKey?.let { NidRSAKey(it.n ?: "", it.e ?: "", it.keyName ?: "") }, body?.oauth?.let { NidOAuth(it.token, it.tokenSecret) })
    }

    override suspend fun logout(cookie: String, reason: LoginRequestReasonForStatistics?): NidLogoutResult {
        val query = mutableMapOf("svctype" to "131072", "version" to Type.JSON.version)
        reason?.value?.let { query["statistics"] = it }
        val body = api.getLogoutResult(cookie, query).body()
        return NidLogoutResult(body?.loginInfo.toVo(), body?.additionalUserInfo.toVo() ?: NidUserInfo(null, null, null))
    }

    override suspend fun deleteToken(token: String, tokenSecret: String, deviceId: String): Boolean {
        val values: MutableMap<String?, String?> = mutableMapOf("mode" to "del_xauth", "oauth_token" to token, "device_id" to deviceId)
        return api.deleteToken(signed(values, tokenSecret)).body()?.loginInfo?.result == "SUCCESS"
    }
}
