/*
 * Suspend wrapper that passes the confident-ID check arguments unchanged to
 * NidApi.checkConfidentId.
 */
package com.navercorp.nid.login.network.repository

import com.navercorp.nid.login.network.api.NidApi

internal suspend fun CheckConfidentIdApiCoroutine(api: NidApi, userAgent: String, cookie: String, idList: String) = api.checkConfidentId(userAgent, cookie, idList)
