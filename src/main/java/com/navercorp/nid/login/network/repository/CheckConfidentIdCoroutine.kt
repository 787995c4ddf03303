/*
 * Runs one confident-ID check: it signals the start on the main dispatcher, sends the request on
 * IO, logs the body, then hands the response back on main.
 */
package com.navercorp.nid.login.network.repository

import com.navercorp.nid.log.NidLog
import com.navercorp.nid.login.network.api.NidApi
import com.navercorp.nid.login.network.callback.NidCheckConfidentIdCallback
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun CheckConfidentIdCoroutine(callback: NidCheckConfidentIdCallback?, api: NidApi, userAgent: String, cookie: String, idList: String) {
    withContext(Dispatchers.Main) {
        RequestStartCoroutine(callback)
    }

    // If this request throws, the exception leaves the function, so the result step below never
    // runs.
    val result = withContext(Dispatchers.IO) {
        CheckConfidentIdApiCoroutine(api, userAgent, cookie, idList)
    }

    NidLog.d("NidRepository", "checkConfidentId() | nonBlockingMethod | result : ${result.body()}")

    withContext(Dispatchers.Main) {
        ConfidentIdResultCoroutine(result, callback)
    }
}
