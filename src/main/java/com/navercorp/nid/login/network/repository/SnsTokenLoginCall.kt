package com.navercorp.nid.login.network.repository

import com.navercorp.nid.login.network.api.NidApi
import com.navercorp.nid.login.referrer.NidLoginEntryPoint

/**
 * Sends the SNS token with the entry point's value as refererPath and returns the API result
 * unchanged.
 */
internal suspend fun snsTokenLoginCall(
    api: NidApi,
    token: String,
    tokenType: String,
    clientId: String,
    entryPoint: NidLoginEntryPoint,
) = api.loginBySnsToken(
    token,
    tokenType = tokenType,
    clientId = clientId,
    refererPath = entryPoint.value(),
)
