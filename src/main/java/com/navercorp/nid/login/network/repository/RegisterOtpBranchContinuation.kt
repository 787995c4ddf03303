package com.navercorp.nid.login.network.repository

import com.navercorp.nid.login.api.callback.CommonConnectionCallBack
import com.navercorp.nid.login.api.model.ResponseData
import com.navercorp.nid.login.network.api.NidApi
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Non-blocking variant. Nothing here catches exceptions, so an API failure propagates to the
 * caller and onResult is never called.
 */
internal class RegisterOtpBranchContinuation(
    private val callback : CommonConnectionCallBack?,
    private val api: NidApi,
    private val url: String?,
    private val userAgent: String?,
    private val cookie: String?,
    private val data : ResponseData,
) {
    suspend fun run()
    {
        // Notify the start on the main thread, call the API on IO, then deliver the result on the main thread
        withContext(Dispatchers.Main){
            RequestStartContinuation(callback).run()
        }

        val response = withContext(Dispatchers.IO){
            OtnNumberRequestContinuation(api,url,userAgent,cookie).run()
        }
        withContext(Dispatchers.Main)
        {
            NonBlockingResultContinuation(response,data,callback).run()

        }

    }

}
