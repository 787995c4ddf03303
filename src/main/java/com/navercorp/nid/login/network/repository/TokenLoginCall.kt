/*
 * Sends the token login with the entry point's value as refererPath.
 */
package com.navercorp.nid.login.network.repository

import com.navercorp.nid.login.network.api.NidApi
import com.navercorp.nid.login.referrer.NidLoginEntryPoint

/**
 * Returns the API result to the caller unchanged.
 */
internal suspend fun tokenLoginCall(
    api: NidApi,
    url: String,
    userAgent: String,
    cookie: String,
    entryPoint: NidLoginEntryPoint,
) = api.loginByToken(
    url,
    userAgent = userAgent,
    cookie = cookie,
    refererPath = entryPoint.value(),
)
