/* Stand-in for the sign-in SDK's log repository (the SDK is not served here). */
package com.navercorp.nid.nelo.domain.repository

import com.navercorp.nid.nelo.NeloException

interface NeloRepository {
    suspend fun debug(message: String)
    suspend fun info(message: String)
    suspend fun log(message: String)
    suspend fun error(message: String, neloException: NeloException)
}
