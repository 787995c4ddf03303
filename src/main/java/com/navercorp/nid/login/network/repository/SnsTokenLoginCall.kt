package com.navercorp.nid.login.network.repository

import com.navercorp.nid.login.network.api.NidApi
import com.navercorp.nid.login.referrer.NidLoginEntryPoint

/**
 * Sends the SNS token login with the entry point's value as refererPath and returns the API result
 * unchanged.
 */
internal suspend fun snsTokenLoginCall(
    api: NidApi,
    url: String,
    userAgent: String,
    cookie: String,
    entryPoint: NidLoginEntryPoint,
) = api.loginBySnsToken(
    url,
    userAgent = userAgent,
    cookie = cookie,
    refererPath = entryPoint.value(),
)
