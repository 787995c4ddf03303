/*
 * Handles failures of login coroutines. When a coroutine carrying this handler fails, the
 * exception is first turned into a LoginResult code, in the thread that runs the handler. The raw
 * exception is then passed on to the callback by a new coroutine on the main dispatcher. The
 * result object is shared with whoever built the handler, so they see the code that is set here.
 */
package com.navercorp.nid.login.network.repository

import com.navercorp.nid.login.api.callback.NaverLoginConnectionCallBack
import com.navercorp.nid.login.api.model.LoginResult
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

class LoginResultExceptionHandler(private val result: LoginResult
                                  ,private val callback: NaverLoginConnectionCallBack?) :
    AbstractCoroutineContextElement(CoroutineExceptionHandler.Key),
    CoroutineExceptionHandler {
    override fun handleException(
        context: CoroutineContext,
        exception: Throwable
    ) {
        // All the SSL subtypes extend SSLException, so they share one branch. Malformed URLs and
        // socket-level failures both give CONNECTION_FAIL, and any other throwable, runtime errors
        // included, gives UNKNOWN_FAIL.
        result.loginResultCode = when (exception) {
            is MalformedURLException -> {
                LoginResult.LoginResultType.CONNECTION_FAIL
            }
            is SSLPeerUnverifiedException, is SSLProtocolException, is SSLKeyException, is SSLHandshakeException, is SSLException -> {
                LoginResult.LoginResultType.NO_PEER_CERTIFICATE
            }
            is SocketTimeoutException -> {
                LoginResult.LoginResultType.CONNECTION_TIMEOUT
            }
            is SocketException, is FileNotFoundException, is UnknownHostException -> {
                LoginResult.LoginResultType.CONNECTION_FAIL
            }
            else -> {
                LoginResult.LoginResultType.UNKNOWN_FAIL
            }
        }
        // A new scope is made for each failure, so the callback coroutine does not depend on the
        // failed coroutine and runs on the main dispatcher wherever the failure happened.
        val scope = CoroutineScope(Dispatchers.Main)
        scope.launch {
            NaverLoginExceptionCallbackContinuation(exception, callback).run()
        }
    }
}
