/*
 * Sends the SNS token login, the same call as snsTokenLoginCall but with url passed by name.
 */
package com.navercorp.nid.login.network.repository

import com.navercorp.nid.login.network.api.NidApi
import com.navercorp.nid.login.referrer.NidLoginEntryPoint

/**
 * Returns the API result unchanged.
 */
internal suspend fun snsTokenLoginFlowCall(
    api: NidApi,
    url: String,
    userAgent: String,
    cookie: String,
    entryPoint: NidLoginEntryPoint
) = api.loginBySnsToken(
    url = url,
    userAgent = userAgent,
    cookie = cookie,
    refererPath = entryPoint.value(),
)
