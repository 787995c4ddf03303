/*
 * Handles failures of general request coroutines. When a coroutine carrying this handler fails,
 * the exception is first turned into a stat on the shared ResponseData. The exception is then
 * passed to the optional callback by a coroutine on the main dispatcher. Unlike the login handler,
 * a malformed URL gets its own URL_ERROR stat here instead of being counted as a connection
 * failure.
 */
package com.navercorp.nid.login.network.repository

import com.navercorp.nid.login.api.callback.CommonConnectionCallBack
import com.navercorp.nid.login.api.model.ResponseData
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import java.io.FileNotFoundException
import java.net.MalformedURLException
import java.net.SocketException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import javax.net.ssl.SSLException
import javax.net.ssl.SSLHandshakeException
import javax.net.ssl.SSLKeyException
import javax.net.ssl.SSLPeerUnverifiedException
import javax.net.ssl.SSLProtocolException
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext

class ResponseDataExceptionHandler(private val responseData: ResponseData,
                                   private val callback: CommonConnectionCallBack?) :
    AbstractCoroutineContextElement(CoroutineExceptionHandler.Key),
    CoroutineExceptionHandler {
    override fun handleException(
        context: CoroutineContext,
        exception: Throwable
    ) {
        // The stat is set before the callback is scheduled, so code that reads responseData after
        // the callback sees the new value. SSL subtypes share one branch because they all extend
        // SSLException, and any throwable not listed falls through to EXCEPTION_FAIL.
        responseData.mStat = when (exception) {
            is MalformedURLException -> {
                ResponseData.ResponseDataStat.URL_ERROR
            }
            is SSLPeerUnverifiedException, is SSLProtocolException, is SSLKeyException, is SSLHandshakeException, is SSLException -> {
                ResponseData.ResponseDataStat.NO_PEER_CERTIFICATE
            }
            is SocketTimeoutException -> {
                ResponseData.ResponseDataStat.CONNECTION_TIMEOUT
            }
            is SocketException, is FileNotFoundException, is UnknownHostException -> {
                ResponseData.ResponseDataStat.CONNECTION_FAIL
            }
            else -> {
                ResponseData.ResponseDataStat.EXCEPTION_FAIL
            }
        }
        // This scope is built for each failure and is not linked to the failed coroutine, so the
        // callback always runs on the main dispatcher.
        val scope = CoroutineScope(Dispatchers.Main)
        scope.launch {
            ExceptionCallbackContinuation(exception, callback).run()
        }
    }
}
