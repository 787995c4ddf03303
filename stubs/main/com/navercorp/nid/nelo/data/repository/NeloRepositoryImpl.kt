/*
 * Stand-in for the sign-in SDK's log repository (the SDK is not served here): each log goes to the app's
 * crash-log client (app.logger.AppLogger, module "nid", with the logged-in user), which reports it to the log
 * collector; until the app has built AppLogger, its no-op logger drops it. The remote source stays unused.
 */
package com.navercorp.nid.nelo.data.repository

import app.logger.AppLogger
import com.navercorp.nid.nelo.NeloException
import com.navercorp.nid.nelo.data.local.NeloLocalDataSource
import com.navercorp.nid.nelo.data.remote.NeloRemoteDataSource
import com.navercorp.nid.nelo.domain.repository.NeloRepository

class NeloRepositoryImpl(private val local: NeloLocalDataSource, private val remote: NeloRemoteDataSource) : NeloRepository {
    private fun attrs(): Map<String, Any> = mapOf("module" to "nid", "user" to local.userId())

    override suspend fun debug(message: String) = AppLogger.requireLogger().logDebug(message, null, attrs())
    override suspend fun info(message: String) = AppLogger.requireLogger().logInfo(message, null, attrs())
    override suspend fun log(message: String) = AppLogger.requireLogger().logWarning(message, null, attrs())
    override suspend fun error(message: String, neloException: NeloException) =
        AppLogger.requireLogger().logError(message, neloException.exception,
            attrs() + ("stackTrace" to neloException.stackTrace) + ("exception" to (neloException.exceptionMessage ?: "")))
}
