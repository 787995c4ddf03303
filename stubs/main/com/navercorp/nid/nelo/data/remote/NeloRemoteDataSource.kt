/* Stand-in for the sign-in SDK's log sender (the SDK is not served here). */
package com.navercorp.nid.nelo.data.remote

import com.navercorp.nid.nelo.base.network.NeloApi

class NeloRemoteDataSource(private val api: NeloApi) {
    suspend fun send(level: String, message: String, user: String, error: String? = null) {
        api.send(listOfNotNull("level" to level, "message" to message, "user" to user, error?.let { "error" to it }).toMap())
    }
}
