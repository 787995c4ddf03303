/* Stand-in for the sign-in SDK's log repository (the SDK is not served here). */
package com.navercorp.nid.nelo.data.repository

import com.navercorp.nid.nelo.NeloException
import com.navercorp.nid.nelo.data.local.NeloLocalDataSource
import com.navercorp.nid.nelo.data.remote.NeloRemoteDataSource
import com.navercorp.nid.nelo.domain.repository.NeloRepository

class NeloRepositoryImpl(private val local: NeloLocalDataSource, private val remote: NeloRemoteDataSource) : NeloRepository {
    override suspend fun debug(message: String) = remote.send("DEBUG", message, local.userId())
    override suspend fun info(message: String) = remote.send("INFO", message, local.userId())
    override suspend fun log(message: String) = remote.send("LOG", message, local.userId())
    override suspend fun error(message: String, neloException: NeloException) =
        remote.send("ERROR", message, local.userId(), "${neloException.exceptionMessage}\n${neloException.stackTrace}")
}
