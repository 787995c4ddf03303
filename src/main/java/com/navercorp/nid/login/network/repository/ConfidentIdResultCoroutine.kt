package com.navercorp.nid.login.network.repository

import com.navercorp.nid.login.network.callback.NidCheckConfidentIdCallback
import com.navercorp.nid.login.network.model.CheckConfidentIdDto
import retrofit2.Response

internal suspend fun ConfidentIdResultCoroutine(result: Response<CheckConfidentIdDto>, callback: NidCheckConfidentIdCallback?) {
    // A null body skips onResult entirely, so the callback gets no reply.
    result.body()?.let { callback?.onResult(it) }
}
