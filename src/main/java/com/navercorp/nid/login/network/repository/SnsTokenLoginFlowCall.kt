package com.navercorp.nid.login.network.repository

import com.navercorp.nid.login.network.api.NidApi
import com.navercorp.nid.login.referrer.NidLoginEntryPoint

/**
 * Same request as snsTokenLoginCall, but with every argument passed by name.
 */
internal suspend fun snsTokenLoginFlowCall(
    api: NidApi,
    token: String,
    tokenType: String,
    clientId: String,
    entryPoint: NidLoginEntryPoint
) = api.loginBySnsToken(
    token = token,
    tokenType = tokenType,
    clientId = clientId,
    refererPath = entryPoint.value(),
)
