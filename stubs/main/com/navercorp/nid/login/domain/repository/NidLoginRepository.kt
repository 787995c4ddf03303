/* Stand-in for the sign-in SDK's login repository of the new data layer (the SDK is not served here). */
package com.navercorp.nid.login.domain.repository

import com.navercorp.nid.login.api.LoginRequestReasonForStatistics
import com.navercorp.nid.login.data.local.NidLoginLocalDataSource
import com.navercorp.nid.login.domain.vo.NidLoginResult
import com.navercorp.nid.login.domain.vo.NidLogoutResult

interface NidLoginRepository {
    /** The app's local persistence, used by the use cases as is. */
    val local: NidLoginLocalDataSource

    suspend fun loginByToken(id: String, token: String, tokenSecret: String, deviceId: String, locale: String, reason: LoginRequestReasonForStatistics?): NidLoginResult
    suspend fun logout(cookie: String, reason: LoginRequestReasonForStatistics?): NidLogoutResult
    suspend fun deleteToken(token: String, tokenSecret: String, deviceId: String): Boolean
}
