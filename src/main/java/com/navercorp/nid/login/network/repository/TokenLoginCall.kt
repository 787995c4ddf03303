package com.navercorp.nid.login.network.repository

import com.navercorp.nid.login.network.api.NidApi
import com.navercorp.nid.login.referrer.NidLoginEntryPoint

/**
 * Calls loginByToken with the entry point's value as refererPath. The result is returned
 * unchanged.
 */
internal suspend fun tokenLoginCall(
    api: NidApi,
    token: String,
    tokenType: String,
    clientId: String,
    entryPoint: NidLoginEntryPoint,
) = api.loginByToken(
    token,
    tokenType = tokenType,
    clientId = clientId,
    refererPath = entryPoint.value(),
)
