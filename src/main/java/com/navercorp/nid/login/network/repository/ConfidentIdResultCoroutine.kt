package com.navercorp.nid.login.network.repository

import com.navercorp.nid.login.network.callback.NidCheckConfidentIdCallback
import com.navercorp.nid.login.network.model.CheckConfidentIdDto
import retrofit2.Response

internal suspend fun ConfidentIdResultCoroutine(result: Response<CheckConfidentIdDto>, callback: NidCheckConfidentIdCallback?) {
    // A null body (an error status) still reaches onResult, as null, so the caller gets a reply.
    callback?.onResult(result.body())
}
