/*
 * Sends log messages at four levels to the repository supplied by NidCoreFeatureModule. Each call
 * launches its own coroutine on the IO dispatcher and returns at once, so messages may reach the
 * repository out of call order. Exceptions thrown by the repository are logged through NidLog
 * instead of reaching the caller.
 */
package com.navercorp.nid.nelo

import androidx.annotation.Keep
import com.navercorp.nid.NidCoreFeatureModule
import com.navercorp.nid.log.NidLog
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

@Keep
object NidNelo {

    const val TAG = "NidNelo"

    /**
     * Resolved once, when the object is first accessed.
     */
    private val repository = NidCoreFeatureModule.provideNeloRepository()

    private val coroutineExceptionHandler =
        CoroutineExceptionHandler { _: CoroutineContext, exception: Throwable ->
            if (exception is Exception) {
                // Throwables that are not Exceptions, such as Errors, reach this handler but are
                // not logged.
                NidLog.e(TAG, exception)
            }
        }

    private val scope = CoroutineScope(Dispatchers.IO + coroutineExceptionHandler)

    fun debug(
        message: String
    ) {
        scope.launch {
            repository.debug(message = message)
        }
    }

    fun error(
        message: String,
        exception: NeloException
    ) {
        scope.launch {
            repository.error(
                message = message,
                neloException = exception
            )
        }
    }

    fun info(
        message: String
    ) {
        scope.launch {
            repository.info(message = message)
        }
    }

    fun log(
        message: String
    ) {
        scope.launch {
            repository.log(message = message)
        }
    }
}
