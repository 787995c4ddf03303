/*
 * Wraps a single nidApi.login call, sending the entry point as point.value(); it sets no
 * dispatcher, so the caller chooses where it runs.
 */
package com.navercorp.nid.login.network.repository

import com.navercorp.nid.login.network.api.NidApi
import com.navercorp.nid.login.referrer.NidLoginEntryPoint

internal class LoginApiCallContinuation(
    val nidApi: NidApi,
    val url: String,
    val userAgent: String,
    val cookie: String,
    val point: NidLoginEntryPoint
) {
    suspend operator fun invoke() = nidApi.login(url, userAgent, cookie, point.value())
}
