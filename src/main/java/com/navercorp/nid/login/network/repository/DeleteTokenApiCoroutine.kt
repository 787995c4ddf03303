/*
 * Suspend wrapper that passes the URL, user agent and cookie straight to NidApi.deleteToken.
 */
package com.navercorp.nid.login.network.repository

import com.navercorp.nid.login.network.api.NidApi

internal suspend fun DeleteTokenApiCoroutine(api: NidApi, url: String, userAgent: String, cookie: String) = api.deleteToken(url, userAgent, cookie)
