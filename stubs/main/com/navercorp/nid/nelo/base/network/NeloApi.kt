/* Stand-in for the sign-in SDK's log collector API (the SDK is not served here). */
package com.navercorp.nid.nelo.base.network

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.POST

interface NeloApi {
    @POST("_store")
    suspend fun send(@Body log: Map<String, String>): Response<Unit>
}
