package com.navercorp.nid.login.network.repository

import com.navercorp.nid.login.network.api.NidApi

/**
 * Same request as DeleteTokenApiCoroutine; it adds no retry logic itself.
 */
internal suspend fun DeleteTokenRetryCoroutine(api: NidApi, url: String, userAgent: String, cookie: String) = api.deleteToken(url, userAgent, cookie)
