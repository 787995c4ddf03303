package com.navercorp.nid.login.network.repository

import com.navercorp.nid.login.network.api.NidApi

/**
 * Same request as DeleteTokenApiCoroutine; DeleteTokenFlow sends it.
 */
internal suspend fun DeleteTokenRequestCoroutine(api: NidApi, url: String, userAgent: String, cookie: String) = api.deleteToken(url, userAgent, cookie)
