package com.navercorp.nid.login.network.repository

import com.navercorp.nid.login.network.api.NidApi

/**
 * Performs the network call; callers run it on Dispatchers.IO.
 */
internal suspend fun CheckConfidentIdApiCoroutine(api: NidApi, clientId: String, responseType: String, timeStamp: String) = api.checkConfidentId(clientId, responseType, timeStamp)
