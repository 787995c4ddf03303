/*
 * Sends the SDK's account requests and turns each response into a LoginResult or ResponseData:
 * password login, token login, external-provider token login, second-factor auth, token deletion,
 * logout, OTN and OTP requests, cookie refresh and saved-id checks. Most public entry points
 * follow one path: collect device data, cookies and the user agent, build an ordered parameter
 * map, sign it with NidHmac when the target is OAUTH_URL, then call NidApi. The call runs either
 * under runBlocking, which returns the filled result, or in a new Main-dispatcher coroutine, which
 * returns null and reports through the callback. Transport failures become status codes through
 * the two errorHandling overloads. The shared type switch picks XML or JSON handling and feeds the
 * version parameter, so changing it affects every later request.
 */
package com.navercorp.nid.login.network.repository

import android.content.Context
import android.content.Intent
import android.os.Build
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.google.gson.Gson
import com.navercorp.nid.account.NaverAccount
import com.navercorp.nid.crypto.Encrypt
import com.navercorp.nid.crypto.NidHmac
import com.navercorp.nid.idp.IDPType
import com.navercorp.nid.legacy.crypto.RSAKeyManager
import com.navercorp.nid.legacy.util.DeviceUtil
import com.navercorp.nid.legacy.util.OTPUtil
import com.navercorp.nid.log.NidLog
import com.navercorp.nid.login.LoginDefine
import com.navercorp.nid.login.api.LoginRequestReasonForStatistics
import com.navercorp.nid.login.api.LoginType
import com.navercorp.nid.login.api.callback.CommonConnectionCallBack
import com.navercorp.nid.login.api.callback.NaverLoginConnectionCallBack
import com.navercorp.nid.login.api.model.LoginResult
import com.navercorp.nid.login.api.model.ResponseData
import com.navercorp.nid.login.cookie.NidCookieManager
import com.navercorp.nid.login.crypto.loginHmacSignature
import com.navercorp.nid.login.network.api.NidApi
import com.navercorp.nid.login.network.callback.NidCheckConfidentIdCallback
import com.navercorp.nid.login.network.model.CheckConfidentIdDto
import com.navercorp.nid.login.network.model.GetTokenLoginDto
import com.navercorp.nid.login.network.model.LogoutDto
import com.navercorp.nid.login.network.model.RefreshCookieDto
import com.navercorp.nid.login.network.model.TokenLoginDto
import com.navercorp.nid.login.referrer.NidLoginEntryPoint
import com.navercorp.nid.preference.NidLoginPreferenceManager
import com.navercorp.nid.utils.ApplicationUtil
import com.navercorp.nid.utils.NetworkState
import java.io.FileNotFoundException
import java.io.UnsupportedEncodingException
import java.net.MalformedURLException
import java.net.SocketException
import java.net.SocketTimeoutException
import java.net.URLEncoder
import java.net.UnknownHostException
import javax.net.ssl.SSLException
import javax.net.ssl.SSLHandshakeException
import javax.net.ssl.SSLKeyException
import javax.net.ssl.SSLPeerUnverifiedException
import javax.net.ssl.SSLProtocolException
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import okhttp3.ResponseBody
import retrofit2.Response

/**
 * Has no instance state of its own. All request logic sits in the companion object, and the nested
 * RefreshCookieDeviceAdInfoData carries the ad-id bookkeeping for a single cookie refresh.
 */
class NidRepository {
    companion object {
        const val BASE_URL = "https://nid.naver.com"
        /**
         * Sent as oauth_signature_method by every request built for OAUTH_URL. The signature value
         * itself comes from NidHmac.loginHmacSignature over the query built so far.
         */
        const val HMAC_METHOD = "HMAC_SHA1"
        /**
         * LOGIN_URL is used only by login, which sends unsigned parameters, and LOGOUT_URL only by
         * the non-suspend logout. OAUTH_URL is the target of every request that carries an
         * oauth_signature.
         */
        const val LOGIN_URL = "https://nid.naver.com/nidlogin.login"
        const val LOGOUT_URL = "https://nid.naver.com/nidlogin.logout"
        /**
         * Values for the mode parameter. AC and CHECK_AC go to getTokenLogin, COOKIE to
         * loginByToken, DEL to deleteToken, GETOTN to otnNumber, REGOTP to registerOTP and
         * SNSLOGIN to loginBySnsToken.
         */
        const val OAUTH_MODE_AC = "req_ac_xauth"
        const val OAUTH_MODE_CHECK_AC = "check_ac_xauth"
        const val OAUTH_MODE_COOKIE = "req_xauth"
        const val OAUTH_MODE_DEL = "del_xauth"
        const val OAUTH_MODE_GETOTN = "req_req_token"
        const val OAUTH_MODE_REGOTP = "otpadd_xauth"
        const val OAUTH_MODE_SNSLOGIN = "req_sns_xauth"
        const val OAUTH_URL = "https://nid.naver.com/naver.oauth"
        const val TAG = "NidRepository"

        /**
         * Mutable and shared by every call in the process. It supplies the version parameter of
         * most builders, and several response handlers branch on it: XML goes through
         * ResponseData.setContent, anything else is parsed as JSON with Gson. Changing it between
         * two calls can therefore change both what is sent and how the reply is read.
         */
        var type: Type = Type.XML

        /**
         * Evaluated once, when the companion initializes. Whitespace is removed from Build.MODEL
         * and the rest is URL-encoded, so a model of "Pixel 7 Pro" is sent as "Pixel7Pro". If the
         * encoding named by LoginDefine.ENCODE_MODE_URL is unsupported, the fixed text "noname" is
         * used instead.
         */
        private val deviceName = try {
            URLEncoder.encode(
                // String.format()을 사용하여 String 타입으로 변환하고, 정규 표현식을 사용하여 공백 제거
                String.format("%s", Build.MODEL).replace(Regex("\\s"), ""),
                LoginDefine.ENCODE_MODE_URL
            )
        } catch (e: UnsupportedEncodingException) {
            "noname"
        }

        /**
         * Same treatment for the OS release: "14" becomes "Android14" before URL-encoding.
         * getTokenLogin, loginBySnsToken, loginByToken and registerOTP send it as the os
         * parameter.
         */
        private val osVersion = try {
            // Build.VERSION.RELEASE(문자열)를 사용하고, 정규 표현식을 사용하여 공백 제거
            String.format("Android%s", Build.VERSION.RELEASE).replace(Regex("\\s"), "")
                .let { URLEncoder.encode(it, LoginDefine.ENCODE_MODE_URL) }
        } catch (e: UnsupportedEncodingException) {
            "noname"
        }

        /**
         * Fixed at false. Every processAfterLogin call in this object receives false as its
         * broadcast argument, including the expressions that choose between a literal false and
         * this value.
         */
        internal val isLoginSendBroadcast = false

        /**
         * Builds the handler attached to each non-blocking launch that fills a LoginResult. A
         * CoroutineExceptionHandler sees only exceptions the launched body does not catch itself.
         * On that path the status is written into result, but onResult is never reached, so the
         * caller hears of the failure only through onExceptionOccured.
         */
        private fun getCoroutineExceptionHandler(
            result: LoginResult,
            callback: NaverLoginConnectionCallBack?
        ): CoroutineExceptionHandler {
            // Errors (Throwables that are not Exceptions) still set the status code but are not
            // passed to the callback, so the callback hears nothing about them.
            return CoroutineExceptionHandler { _, exception ->
                errorHandling(result, exception)
                if (exception is Exception) {
                    callback?.onExceptionOccured(exception)
                }
            }
        }

        /**
         * Same handler for the calls that fill a ResponseData (otnNumber, refreshCookie and
         * registerOTP). It maps the failure through the ResponseData overload of errorHandling.
         */
        private fun getCoroutineExceptionHandler(
            data: ResponseData,
            callback: CommonConnectionCallBack?
        ): CoroutineExceptionHandler {
            return CoroutineExceptionHandler { _, exception ->
                errorHandling(data, exception)
                if (exception is Exception) {
                    callback?.onExceptionOccured(exception)
                }
            }
        }

        /**
         * Maps a request failure to a LoginResult code. Malformed URLs and socket, missing-file
         * and unknown-host failures become CONNECTION_FAIL, any SSL failure becomes
         * NO_PEER_CERTIFICATE, and a socket timeout becomes CONNECTION_TIMEOUT. Everything else,
         * including JSON parse failures and null dereferences while reading a reply, becomes
         * UNKNOWN_FAIL.
         */
        internal fun errorHandling(
            result: LoginResult,
            exception: Throwable
        ) {
            // Branch order has no effect on the outcome. The named SSL subtypes all extend
            // SSLException and share one result, and SocketTimeoutException is not a
            // SocketException subtype, so its own branch is the one that matches.
            when (exception) {
                is MalformedURLException -> {
                    result.setLoginResultCode(LoginResult.LoginResultType.CONNECTION_FAIL)
                }

                is SSLPeerUnverifiedException, is SSLProtocolException, is SSLKeyException, is SSLHandshakeException, is SSLException -> {
                    result.setLoginResultCode(LoginResult.LoginResultType.NO_PEER_CERTIFICATE)
                }

                is SocketTimeoutException -> {
                    result.setLoginResultCode(LoginResult.LoginResultType.CONNECTION_TIMEOUT)
                }

                is SocketException, is FileNotFoundException -> {
                    result.setLoginResultCode(LoginResult.LoginResultType.CONNECTION_FAIL)
                }

                is UnknownHostException -> {
                    result.setLoginResultCode(LoginResult.LoginResultType.CONNECTION_FAIL)
                }

                else -> {
                    result.setLoginResultCode(LoginResult.LoginResultType.UNKNOWN_FAIL)
                }
            }
        }

        /**
         * Same mapping onto ResponseData.mStat, with two differences: a MalformedURLException
         * becomes URL_ERROR instead of a connection failure, and the fallback is EXCEPTION_FAIL
         * instead of an unknown-fail code.
         */
        internal fun errorHandling(
            data: ResponseData,
            exception: Throwable
        ) {
            when (exception) {
                is MalformedURLException -> {
                    data.mStat = ResponseData.ResponseDataStat.URL_ERROR
                }

                is SSLPeerUnverifiedException, is SSLProtocolException, is SSLKeyException, is SSLHandshakeException, is SSLException -> {
                    data.mStat = ResponseData.ResponseDataStat.NO_PEER_CERTIFICATE
                }

                is SocketTimeoutException -> {
                    data.mStat = ResponseData.ResponseDataStat.CONNECTION_TIMEOUT
                }

                is SocketException, is FileNotFoundException -> {
                    data.mStat = ResponseData.ResponseDataStat.CONNECTION_FAIL
                }

                is UnknownHostException -> {
                    data.mStat = ResponseData.ResponseDataStat.CONNECTION_FAIL
                }

                else -> {
                    data.mStat = ResponseData.ResponseDataStat.EXCEPTION_FAIL
                }
            }
        }

        /**
         * 2차 인증 시작
         *
         * @param context
         * @param url
         * @param naverFullId
         * @param loginType
         * @param isBlockingMethod
         * @param entryPoint
         * @param callback               Connection Callback
         */
        @JvmStatic
        fun auth2nd(
            context: Context, url: String?, naverFullId: String?,
            loginType: LoginType,
            isBlockingMethod: Boolean,
            entryPoint: NidLoginEntryPoint,
            callback: NaverLoginConnectionCallBack?
        ): LoginResult? {
            // Created before any check so that each early return below still hands back an object.
            val result = LoginResult()

            // A login type that saves its result counts as non-auto here. That turns on the save
            // flag passed to processAfterLogin and lets the broadcast argument take
            // isLoginSendBroadcast.
            val isAutoLogin = !loginType.isSaveResult()
            // The rid derived from the full id is what processAfterLogin and the callback receive.
            val rid = NaverAccount.getRidOfNaverEmail(naverFullId)

            val userAgent = ApplicationUtil.getUserAgent(context)
            val cookieManager = NidCookieManager.getInstance()
            // The cookie string is read once, before the request, and reused as is. Cookies that
            // change after this point do not affect the request.
            val cookie = cookieManager.allNidCookie
            // A null url returns the fresh, unfilled LoginResult in both modes. A non-blocking
            // caller therefore gets a non-null value and no callback at all.
            if (url == null) {
                return result
            }
            val api = NidApi.create()
            if (isBlockingMethod) {
                // Blocking mode: runBlocking holds the calling thread until the response has been
                // processed, while the network call itself runs on Dispatchers.IO. runCatching
                // turns any failure, including one inside setContent or processAfterLogin, into a
                // status code instead of throwing to the caller.
                runBlocking {
                    runCatching {
                        val response = withContext(Dispatchers.IO) {
                            api.requestLogin(url, userAgent, cookie)
                        }
                        // Retrofit fills body() for successful responses and errorBody()
                        // otherwise, so the content of an error reply is parsed too. string()
                        // consumes the stream, which is why it is read once per response.
                        val content = if (response.body() != null) response.body()?.string() else response.errorBody()?.string()
                        val responseData = ResponseData()
                        responseData.setContent(content, response.headers().toMultimap())
                        result.setResponseData(responseData)
                        // The save argument is true only for non-auto types. With
                        // isLoginSendBroadcast false, the broadcast argument ends up false either
                        // way.
                        result.processAfterLogin(context, !isAutoLogin, if (isAutoLogin) false else isLoginSendBroadcast, rid, loginType)
                    }.onFailure {
                        errorHandling(result, it)
                    }
                }
                // Blocking callers get the filled result here. No callback is invoked in this
                // mode.
                return result
            } else {
                val errorHandler = getCoroutineExceptionHandler(result, callback)
                // Non-blocking mode: each call creates its own CoroutineScope on Dispatchers.Main
                // that no lifecycle owns, so the job keeps running after the caller is gone. The
                // request runs on IO; parsing, processAfterLogin and the callback run on the main
                // thread.
                CoroutineScope(Dispatchers.Main + errorHandler).launch {
                    val response = withContext(Dispatchers.IO) {
                        api.requestLogin(url, userAgent, cookie, entryPoint)
                    }
                    val content = if (response.body() != null) response.body()?.string() else response.errorBody()?.string()
                    val responseData = ResponseData()
                    responseData.setContent(content, response.headers().toMultimap())
                    result.setResponseData(responseData)
                    result.processAfterLogin(context, !isAutoLogin, if (isAutoLogin) false else isLoginSendBroadcast, rid, loginType)
                    // The callback receives the same LoginResult instance that processAfterLogin
                    // has just worked on.
                    callback?.onResult(loginType, rid, result)
                }
            }
            // Reached right after the launch, before any response exists. The result arrives later
            // through callback.onResult.
            return null
        }

        /**
         * 저장된 아이디 목록의 확인을 요청
         *
         * @param context
         * @param idList                 확인할 아이디 목록
         * @param isBlockingMethod
         * @param callback               Connection Callback
         */
        @JvmStatic
        fun checkConfidentId(
            context: Context,
            idList: List<String>?,
            isBlockingMethod: Boolean,
            callback: NidCheckConfidentIdCallback?
        ): CheckConfidentIdDto? {
            // Delegates with isCallAlways false, so this form is always subject to the 600-second
            // throttle.
            return this.checkConfidentId(context, false, idList, isBlockingMethod, callback)
        }

        /**
         * 저장된 아이디 목록의 확인을 요청
         *
         * @param context
         * @param isCallAlways           호출 간격과 관계없이 요청
         * @param idList                 확인할 아이디 목록
         * @param isBlockingMethod
         * @param callback               Connection Callback
         */
        @JvmStatic
        fun checkConfidentId(
            context: Context,
            isCallAlways: Boolean,
            idList: List<String>?,
            isBlockingMethod: Boolean,
            callback: NidCheckConfidentIdCallback?
        ): CheckConfidentIdDto? {
            // A null list returns null at once, with no request and no callback.
            if (idList == null) {
                return null
            }

            // Both values are in epoch seconds. If the stored time is 1000 and now is 1500, then
            // 1000 + 600 = 1600 > 1500 and the call returns null; from 1600 on it proceeds.
            // isCallAlways bypasses the check entirely. This method reads lastReqCheckConfidentId
            // but never writes it.
            val now = System.currentTimeMillis() / 1000
            val last = NidLoginPreferenceManager.lastReqCheckConfidentId
            // method에 관계 없이, 같은 이벤트에서 중복 호출 방지(10분)
            if (!isCallAlways && last + 600 > now) {
                return null
            }

            // The id list is handed to the callback before any request starts, even in blocking
            // mode, where the callback receives nothing else.
            callback?.setIdList(idList)

            val cookieManager = NidCookieManager.getInstance()
            val cookie = cookieManager.allNidCookie

            val userAgent = ApplicationUtil.getUserAgent(context)
            // All ids go out as one comma-joined string: ["a", "b"] becomes "a,b", and an empty
            // list becomes "".
            val rid = idList.joinToString(",")

            // A fresh NidApi is created for each call, here and in every other entry point.
            val nidApi = NidApi.create()

            if (isBlockingMethod) {
                // Blocking mode returns the parsed body. For an unsuccessful HTTP response
                // Retrofit leaves body() null, so the caller gets null.
                var response: Response<CheckConfidentIdDto>? = null
                runBlocking {
                    response = nidApi.requestCheckConfidentId(userAgent, cookie, rid)
                }
                return response?.body()
            } else {
                // This handler only forwards Exception subclasses to the callback. Unlike the
                // LoginResult calls, it records no status anywhere.
                val errorHandler = CoroutineExceptionHandler { _, exception ->
                    if (exception is Exception) {
                        callback?.onExceptionOccured(exception)
                    }
                }
                // Runs on the main thread. The request is moved to IO, and the parsed body, null
                // for an unsuccessful response, is delivered back on Main.
                CoroutineScope(Dispatchers.Main + errorHandler).launch {
                    val response = withContext(Dispatchers.IO) {
                        nidApi.requestCheckConfidentId(userAgent, cookie, rid)
                    }
                    callback?.onResult(response.body())
                }
            }
            // Non-blocking callers always get null. The answer comes through callback.onResult.
            return null
        }

        /**
         * 네이버계정과 디바이스 연동 해제를 담당
         *
         * @param context
         * @param naverFullId
         * @param token                  getting from logic
         * @param tokenSecret            getting from logic
         * @param isBlockingMethod
         * @param callback               Connection Callback
         */
        @JvmStatic
        fun deleteToken(
            context: Context,
            naverFullId: String?,
            token: String?,
            tokenSecret: String?,
            isBlockingMethod: Boolean,
            callback: NaverLoginConnectionCallBack?
        ): LoginResult? {
            // This result is filled on the blocking path and on a failure while preparing. In
            // non-blocking mode it is later passed to the callback.
            val result = LoginResult()
            val rid = NaverAccount.getRidOfNaverEmail(naverFullId)

            try {
                // applicationId is derived from the consumer key and the unique device id. The
                // device_id parameter instead uses the separate getUniqueDeviceIdAceClient value.
                val applicationId = ApplicationUtil.getUniqueApplicationId("YOUR_OAUTH_CONSUMER_KEY", DeviceUtil.getUniqueDeviceId(context))
                val deviceId = DeviceUtil.getUniqueDeviceIdAceClient(context)
                // getCorrectedTimeStamp supplies oauth_timestamp, so the signed time comes from
                // DeviceUtil rather than straight from the system clock.
                val timestamp = DeviceUtil.getCorrectedTimeStamp(context)

                // mutableMapOf keeps insertion order. The keys below are inserted in ascending
                // alphabetical order, with oauth_signature added last. The string that gets signed
                // is produced before the signature entry exists, and the URL is produced
                // afterwards, so only the URL carries it. Adding a key after the signature line
                // would leave that key out of the signed string.
                val values: MutableMap<String?, String?> = mutableMapOf()
                values["app_id"] = applicationId
                values["device"] = deviceName.replace(" ", "")
                values.putIsNotNullOrEmpty("device_id", deviceId)
                values["mode"] = OAUTH_MODE_DEL
                values["network"] = NetworkState.getNetworkState(context)
                // Deleting a token always sends nvlong as on, whatever the caller's login state.
                values.put("nvlong", "on")
                values["oauth_consumer_key"] = "YOUR_OAUTH_CONSUMER_KEY"
                values["oauth_nonce"] = getNonceString(20)
                values["oauth_signature_method"] = HMAC_METHOD
                values["oauth_timestamp"] = timestamp
                // The token is percent-encoded before it enters the map, so the value in both the
                // signed string and the URL is already encoded.
                values["oauth_token"] = token?.percentEncode()
                values["oauth_version"] = "1.0"
                values["smart_LEVEL"] = "-1"
                values["svc"] = LoginDefine.SVC
                values["version"] = type.version
                // Signed with the caller's tokenSecret in addition to the consumer secret. The
                // signature therefore changes with the token pair being revoked.
                values["oauth_signature"] =
                    NidHmac.loginHmacSignature(values.query(), "YOUR_OAUTH_CONSUMER_SECRET", tokenSecret)

                val userAgent = ApplicationUtil.getUserAgent(context)
                val cookieManager = NidCookieManager.getInstance()
                val cookie = cookieManager.allNidCookie
                val nidApi = NidApi.create()
                // The final URL is OAUTH_URL plus the full query, now including oauth_signature.
                val url = "$OAUTH_URL?${values.query()}"
                // Only the response is stored here. No processAfterLogin runs for a token
                // deletion, in either mode.
                if (isBlockingMethod) {
                    runBlocking {
                        runCatching {
                            val response = withContext(Dispatchers.IO) {
                                nidApi.requestOAuth(url, userAgent, cookie)
                            }
                            val content = if (response.body() != null) response.body()?.string() else response.errorBody()?.string()
                            val responseData = ResponseData()
                            responseData.setContent(content, response.headers().toMultimap())
                            result.setResponseData(responseData)
                        }.onFailure {
                            errorHandling(result, it)
                        }
                    }
                } else {
                    val errorHandler = getCoroutineExceptionHandler(result, callback)
                    CoroutineScope(Dispatchers.Main + errorHandler).launch {
                        val response = withContext(Dispatchers.IO) {
                            nidApi.requestOAuth(url, userAgent, cookie)
                        }
                        val content = if (response.body() != null) response.body()?.string() else response.errorBody()?.string()
                        val responseData = ResponseData()
                        responseData.setContent(content, response.headers().toMultimap())
                        result.setResponseData(responseData)
                        // Reported under LoginType.NONE with the rid derived from naverFullId.
                        callback?.onResult(LoginType.NONE, rid, result)
                    }
                    // Non-blocking callers get null once the launch has been scheduled.
                    return null
                }
            } catch (e: Throwable) {
                // Reached only when preparing the request fails, because the blocking request
                // already sits in runCatching and the launched body has its handler. In
                // non-blocking mode the caller then gets a non-null result marked EXCEPTION_FAIL,
                // and onExceptionOccured is called only for Exceptions.
                if (!isBlockingMethod && e is Exception) {
                    callback?.onExceptionOccured(e)
                }
                result.setResultCode(ResponseData.ResponseDataStat.EXCEPTION_FAIL, "exception occurs : ${e.message}")
            }

            // Blocking callers and failed preparations both end here with the same result object.
            return result
        }

        /**
         * 토큰 로그인을 담당
         *
         * @param context
         * @param naverFullId
         * @param pw                     by user
         * @param ca                     captcha image key
         * @param cs                     captcha user answer
         * @param isOnlyAuthCheck        인증 확인만 수행
         * @param isStayedSigningIn      로그인 상태 유지
         * @param isBlockingMethod
         * @param reasonForStatistics
         * @param entryPoint
         * @param callback               Connection Callback
         */
        @JvmStatic
        fun getTokenLogin(
            context: Context,
            naverFullId: String?,
            pw: String,
            ca: String?,
            cs: String?,
            isOnlyAuthCheck: Boolean,
            isStayedSigningIn: Boolean,
            isBlockingMethod: Boolean,
            reasonForStatistics: LoginRequestReasonForStatistics?,
            entryPoint: NidLoginEntryPoint,
            callback: NaverLoginConnectionCallBack?
        ): LoginResult? {
            val result = LoginResult()
            // Full-width won and won signs become backslashes before encryption, so "ab₩c" is
            // encrypted as "ab\c". Any other character is left unchanged.
            val revisedPassword = pw.replace('￦', '\\').replace('₩', '\\')
            val rid = NaverAccount.getRidOfNaverEmail(naverFullId)

            try {
                // The stored RSA key supplies the session key, public key, exponent and the key
                // name sent as encnm.
                val rsaKey = RSAKeyManager(context).getRSAKey()

                val locale = DeviceUtil.getLocale(context)
                val applicationId = ApplicationUtil.getUniqueApplicationId("YOUR_OAUTH_CONSUMER_KEY", DeviceUtil.getUniqueDeviceId(context))
                val deviceId = DeviceUtil.getUniqueDeviceIdAceClient(context)
                val timestamp = DeviceUtil.getCorrectedTimeStamp(context)

                // RSA 암호화 준비
                val encrypt = Encrypt()
                // Encrypt.encrypt receives the session key, rid and revised password together with
                // the lowercased public key and the exponent. Its returnCode reports whether
                // encryption succeeded.
                val encryptResult = encrypt.encrypt(
                    rsaKey.sessionKey, rid, revisedPassword,
                    rsaKey.publicKey.lowercase(), rsaKey.exponent
                )

                // RSA 암호화에 문제 생겼을 시에 처리
                if (encryptResult.returnCode != Encrypt.ENCRYPT_ERROR_TABLE.ENCRYPT_SUCCESS) {
                    // Any non-success code discards the stored key through RSAKeyManager. The
                    // request below is still built and sent in this call.
                    RSAKeyManager(context).deleteRSAKey()
                }

                // isOnlyAuthCheck selects a matched pair: check_ac_xauth with
                // LoginType.GET_TOKEN_NOCOOKIE and no saving in processAfterLogin, or req_ac_xauth
                // with LoginType.GET_TOKEN and saving on.
                val mode = when (isOnlyAuthCheck) {
                    true -> OAUTH_MODE_CHECK_AC
                    else -> OAUTH_MODE_AC
                }

                // Same ordered, alphabetical layout as deleteToken, with oauth_signature added
                // last so it stays out of the signed string.
                val values: MutableMap<String?, String?> = mutableMapOf()
                values["app_id"] = applicationId
                values.putIsNotNullOrEmpty("ca", ca)
                values.putIsNotNullOrEmpty("cs", cs)
                values["device"] = deviceName.replace(" ", "")
                values.putIsNotNullOrEmpty("device_id", deviceId)
                values["encnm"] = rsaKey.publicKeyName
                values["encpw"] = encryptResult.encryptedStr
                // A locale starting with "ko", such as "ko_KR", is left out; "en_US" is sent as
                // locale.
                if (!locale.startsWith("ko")) {
                    values["locale"] = locale
                }
                values["mode"] = mode
                values["network"] = NetworkState.getNetworkState(context)
                // nvlong is sent only when the user chose to stay signed in. Otherwise the key is
                // absent rather than off.
                if (isStayedSigningIn) {
                    values.put("nvlong", "on")
                }
                values["oauth_consumer_key"] = "YOUR_OAUTH_CONSUMER_KEY"
                values["oauth_nonce"] = getNonceString(20)
                values["oauth_signature_method"] = HMAC_METHOD
                values["oauth_timestamp"] = timestamp
                values["oauth_version"] = "1.0"
                values["os"] = osVersion
                // The OTP value from OTPUtil is sent only if putIsNotNullOrEmpty accepts it. The
                // same holds for the captcha pair and statistics.
                values.putIsNotNullOrEmpty("otp", OTPUtil.getOTP(context))
                values["smart_LEVEL"] = "-1"
                // The statistics value is the enum's value string, and a null reason passes null
                // here.
                values.putIsNotNullOrEmpty("statistics", reasonForStatistics?.value)
                values["svc"] = LoginDefine.SVC
                values["version"] = type.version
                // Signed with a null token secret, unlike deleteToken, loginByToken and
                // registerOTP, which pass a caller-supplied one.
                values["oauth_signature"] = NidHmac.loginHmacSignature(values.query(), "YOUR_OAUTH_CONSUMER_SECRET", null)

                val userAgent = ApplicationUtil.getUserAgent(context)
                val cookieManager = NidCookieManager.getInstance()
                val cookie = cookieManager.allNidCookie
                // Chosen together with mode above, so the callback and processAfterLogin see the
                // type that matches the request.
                val loginType = when (isOnlyAuthCheck) {
                    true -> LoginType.GET_TOKEN_NOCOOKIE
                    else -> LoginType.GET_TOKEN
                }

                val nidApi = NidApi.create()
                val url = "$OAUTH_URL?${values.query()}"

                // In blocking mode the reply format follows type; in non-blocking mode the content
                // always goes through ResponseData.
                if (isBlockingMethod) {
                    runBlocking {
                        runCatching {
                            val response = withContext(Dispatchers.IO) {
                                nidApi.requestLogin(url, userAgent, cookie, entryPoint)
                            }
                            val content = if (response.body() != null) response.body()?.string() else response.errorBody()?.string()
                            // For XML the raw content goes to ResponseData.setContent. Otherwise
                            // it is parsed as GetTokenLoginDto JSON, and its parts are copied into
                            // the result one by one, with oauth and rsaKey copied only when
                            // present.
                            if (type == Type.XML) {
                                val responseData = ResponseData()
                                responseData.setContent(content, response.headers().toMultimap())
                                result.setResponseData(responseData)
                            } else {
                                // Gson returns null for null content, so an empty reply fails on
                                // the next line. Like a malformed JSON body, that failure is
                                // caught by runCatching and ends as UNKNOWN_FAIL.
                                val dto = Gson().fromJson(content, GetTokenLoginDto::class.java)
                                result.setLoginResultData(dto.loginInfo)
                                result.setLoginResultData(dto.additionalUserInfo)
                                val oauth = dto.oauth
                                // When the reply has no oauth part, the result keeps whatever
                                // token data it already had.
                                if (oauth != null) {
                                    result.setLoginResultData(oauth)
                                }
                                val responseRsaKey = dto.rsaKey
                                if (responseRsaKey != null) {
                                    result.setLoginResultData(responseRsaKey)
                                }
                            }
                            // The save argument and the broadcast argument both follow
                            // !isOnlyAuthCheck, so an auth-only check never saves through
                            // processAfterLogin.
                            result.processAfterLogin(
                                context, !isOnlyAuthCheck,
                                if (isOnlyAuthCheck) false else isLoginSendBroadcast, rid, loginType
                            )
                        }.onFailure {
                            errorHandling(result, it)
                        }
                    }
                } else {
                    val errorHandler = getCoroutineExceptionHandler(result, callback)
                    CoroutineScope(Dispatchers.Main + errorHandler).launch {
                        val response = withContext(Dispatchers.IO) {
                            nidApi.requestLogin(url, userAgent, cookie, entryPoint)
                        }
                        // Whatever type is set, this path hands the raw content to ResponseData.
                        val content = if (response.body() != null) response.body()?.string() else response.errorBody()?.string()
                        val responseData = ResponseData()
                        responseData.setContent(content, response.headers().toMultimap())
                        result.setResponseData(responseData)
                        result.processAfterLogin(
                            context, !isOnlyAuthCheck,
                            if (isOnlyAuthCheck) false else isLoginSendBroadcast, rid, loginType
                        )
                        callback?.onResult(loginType, rid, result)
                    }
                    // Non-blocking callers get null; the result arrives through onResult.
                    return null
                }
            } catch (e: Throwable) {
                // Only failures before the request get here. Non-blocking callers then receive a
                // non-null EXCEPTION_FAIL result together with onExceptionOccured, the latter for
                // Exceptions only.
                if (!isBlockingMethod && e is Exception) {
                    callback?.onExceptionOccured(e)
                }
                result.setResultCode(ResponseData.ResponseDataStat.EXCEPTION_FAIL, "exception occurs : ${e.message}")
            }
            // Returned to blocking callers after the request, or to any caller after a preparation
            // failure.
            return result
        }

        /**
         * 아이디, 비밀번호 로그인을 담당
         *
         * @param context
         * @param naverFullId
         * @param pw                     by user
         * @param ca                     captcha image key
         * @param cs                     captcha user answer
         * @param isAutoLogin
         * @param isBlockingMethod
         * @param entryPoint
         * @param callback               Connection Callback
         */
        @JvmStatic
        fun login(
            context: Context,
            naverFullId: String?,
            pw: String,
            ca: String?,
            cs: String?,
            isAutoLogin: Boolean,
            isBlockingMethod: Boolean,
            entryPoint: NidLoginEntryPoint,
            callback: NaverLoginConnectionCallBack?
        ): LoginResult? {
            val result = LoginResult()
            // Same won-sign replacement as getTokenLogin, so both login paths encrypt identical
            // text for the same input.
            val revisedPassword = pw.replace('￦', '\\').replace('₩', '\\')
            val rid = NaverAccount.getRidOfNaverEmail(naverFullId)

            // Declared outside the try so the filled map is still available when the URL is built
            // after it.
            val values: MutableMap<String?, String?> = mutableMapOf()
            try {
                val rsaKey = RSAKeyManager(context).getRSAKey()
                val locale = DeviceUtil.getLocale(context)
                val uniqueDeviceId = DeviceUtil.getUniqueDeviceId(context)
                // Unlike the OAuth calls, device_id here is the same getUniqueDeviceId value that
                // feeds applicationId.
                val applicationId = ApplicationUtil.getUniqueApplicationId("YOUR_OAUTH_CONSUMER_KEY", uniqueDeviceId)

                val encrypt = Encrypt()
                val encryptResult = encrypt.encrypt(
                    rsaKey.sessionKey, rid, revisedPassword,
                    rsaKey.publicKey.lowercase(), rsaKey.exponent
                )

                // RSA 암호화에 문제 생겼을 시에 처리
                if (encryptResult.returnCode != Encrypt.ENCRYPT_ERROR_TABLE.ENCRYPT_SUCCESS) {
                    RSAKeyManager(context).deleteRSAKey()
                }

                // Unsigned parameter set for LOGIN_URL. Keys are in no particular order and no
                // oauth entries are added, so key order does not feed any signature.
                values["encpw"] = encryptResult.encryptedStr
                values["encnm"] = rsaKey.publicKeyName
                values["enctp"] = "2"
                values["svctype"] = "131072"
                values["smart_LEVEL"] = "-1"
                values["requireinfo"] = "url"
                values.putIsNotNullOrEmpty("ca", ca)
                values.putIsNotNullOrEmpty("cs", cs)
                // Optional values go through putIsNotNullOrEmpty. That includes svc, which the
                // OAuth builders assign directly.
                values.putIsNotNullOrEmpty("device_id", uniqueDeviceId)
                values.putIsNotNullOrEmpty("svc", LoginDefine.SVC)
                values.putIsNotNullOrEmpty("otp", OTPUtil.getOTP(context))
                values["version"] = type.version
                // nvlong is on only for auto login. The same flag picks LoginType.AUTO over NORMAL
                // further down.
                if (isAutoLogin) {
                    values["nvlong"] = "on"
                }
                // Same rule as getTokenLogin: a "ko" locale is omitted and others are sent.
                if (!locale.startsWith("ko")) {
                    values["locale"] = locale
                }
                values.putIsNotNullOrEmpty("app_id", applicationId)
                values["network"] = NetworkState.getNetworkState(context)
            } catch (e: Throwable) {
                if (!isBlockingMethod && e is Exception) {
                    callback?.onExceptionOccured(e)
                }
                result.setResultCode(ResponseData.ResponseDataStat.EXCEPTION_FAIL, "exception occurs : ${e.message}")
                // This return comes before any network call or callback.onResult.
                return result
            }

            val userAgent = ApplicationUtil.getUserAgent(context)
            val cookieManager = NidCookieManager.getInstance()
            val cookie = cookieManager.allNidCookie
            // The login type follows isAutoLogin and is passed unchanged to processAfterLogin and
            // the callback.
            val loginType = if (isAutoLogin) LoginType.AUTO else LoginType.NORMAL
            val nidApi = NidApi.create()
            val url = "$LOGIN_URL?${values.query()}"
            // Blocking branch: the request and its processing run inside runBlocking, and any
            // failure becomes a status through errorHandling.
            if (isBlockingMethod) {
                runBlocking {
                    runCatching {
                        val response = withContext(Dispatchers.IO) {
                            nidApi.requestLogin(url, userAgent, cookie, entryPoint)
                        }
                        val content = if (response.body() != null) response.body()?.string() else response.errorBody()?.string()
                        val responseData = ResponseData()
                        responseData.setContent(content, response.headers().toMultimap())
                        result.setResponseData(responseData)
                        // Always called with the save flag true, whether or not the login is an
                        // auto login.
                        result.processAfterLogin(context, true, isLoginSendBroadcast, rid, loginType)
                    }.onFailure {
                        errorHandling(result, it)
                    }
                }
                return result
            }
            val errorHandler = getCoroutineExceptionHandler(result, callback)
            // Non-blocking branch: same processing on the main thread, followed by onResult.
            CoroutineScope(Dispatchers.Main + errorHandler).launch {
                val response = withContext(Dispatchers.IO) {
                    nidApi.requestLogin(url, userAgent, cookie, entryPoint)
                }
                val content = if (response.body() != null) response.body()?.string() else response.errorBody()?.string()
                val responseData = ResponseData()
                responseData.setContent(content, response.headers().toMultimap())
                result.setResponseData(responseData)
                result.processAfterLogin(context, true, isLoginSendBroadcast, rid, loginType)
                callback?.onResult(loginType, rid, result)
            }
            // Non-blocking callers get null at once.
            return null
        }

        /**
         * Logs in with a token from the external identity provider named by idpType. The request
         * is signed like getTokenLogin, but locale and nvlong are sent unconditionally. The rid
         * passed to processAfterLogin and the callback is always the empty string.
         */
        @JvmStatic
        fun loginBySnsToken(
            context: Context, idpType: IDPType, snsId: String?, snsToken: String, snsIdToken: String?, isRequestingUpdateUserInfo: Boolean,
            isBlockingMethod: Boolean, entryPoint: NidLoginEntryPoint, callback: NaverLoginConnectionCallBack?
        ): LoginResult? {
            val result = LoginResult()
            try {
                val locale = DeviceUtil.getLocale(context)
                val applicationId = ApplicationUtil.getUniqueApplicationId("YOUR_OAUTH_CONSUMER_KEY", DeviceUtil.getUniqueDeviceId(context))
                val deviceId = DeviceUtil.getUniqueDeviceIdAceClient(context)
                val timestamp = DeviceUtil.getCorrectedTimeStamp(context)

                val values: MutableMap<String?, String?> = mutableMapOf()
                // The provider's access token is sent as given, without the percent-encoding
                // applied to oauth_token in other calls.
                values["access_token"] = snsToken
                values["app_id"] = applicationId
                // change_status is set to need_update only on request; otherwise the key is
                // absent.
                if (isRequestingUpdateUserInfo) {
                    values["change_status"] = "need_update"
                }
                values["device"] = deviceName.replace(" ", "")
                values.putIsNotNullOrEmpty("device_id", deviceId)
                values.putIsNotNullOrEmpty("id_token", snsIdToken)
                // idp_cd is the enum's toString form.
                values["idp_cd"] = idpType.toString()
                values.putIsNotNullOrEmpty("idp_id", snsId)
                // Unlike the other builders, this one always sends locale, "ko" included.
                values["locale"] = locale
                values["mode"] = OAUTH_MODE_SNSLOGIN
                values["network"] = NetworkState.getNetworkState(context)
                // nvlong is always on for this login type.
                values["nvlong"] = "on"
                values["oauth_consumer_key"] = "YOUR_OAUTH_CONSUMER_KEY"
                values["oauth_nonce"] = getNonceString(20)
                values["oauth_signature_method"] = HMAC_METHOD
                values["oauth_timestamp"] = timestamp
                values["oauth_version"] = "1.0"
                values["os"] = osVersion
                values.putIsNotNullOrEmpty("otp", OTPUtil.getOTP(context))
                values["smart_LEVEL"] = "-1"
                values["svc"] = LoginDefine.SVC
                values["version"] = type.version
                // Signed with a null token secret, as in getTokenLogin.
                values["oauth_signature"] = NidHmac.loginHmacSignature(values.query(), "YOUR_OAUTH_CONSUMER_SECRET", null)

                val userAgent = ApplicationUtil.getUserAgent(context)
                val cookieManager = NidCookieManager.getInstance()
                val cookie = cookieManager.allNidCookie
                val loginType = LoginType.SNS_LOGIN

                val nidApi = NidApi.create()
                val url = "$OAUTH_URL?${values.query()}"
                if (isBlockingMethod) {
                    runBlocking {
                        runCatching {
                            val response = withContext(Dispatchers.IO) {
                                nidApi.requestLogin(url, userAgent, cookie, entryPoint)
                            }
                            val content = if (response.body() != null) response.body()?.string() else response.errorBody()?.string()
                            // Same XML or GetTokenLoginDto split as getTokenLogin, with oauth and
                            // rsaKey copied only when present.
                            if (type == Type.XML) {
                                val responseData = ResponseData()
                                responseData.setContent(content, response.headers().toMultimap())
                                result.setResponseData(responseData)
                            } else {
                                val dto = Gson().fromJson(content, GetTokenLoginDto::class.java)
                                result.setLoginResultData(dto.loginInfo)
                                result.setLoginResultData(dto.additionalUserInfo)
                                val oauth = dto.oauth
                                if (oauth != null) {
                                    result.setLoginResultData(oauth)
                                }
                                val responseRsaKey = dto.rsaKey
                                if (responseRsaKey != null) {
                                    result.setLoginResultData(responseRsaKey)
                                }
                            }
                            // Saving is always on, and the id argument is an empty string instead
                            // of a rid.
                            result.processAfterLogin(context, true, isLoginSendBroadcast, "", loginType)
                        }.onFailure {
                            errorHandling(result, it)
                        }
                    }
                } else {
                    val errorHandler = getCoroutineExceptionHandler(result, callback)
                    CoroutineScope(Dispatchers.Main + errorHandler).launch {
                        val response = withContext(Dispatchers.IO) {
                            nidApi.requestLogin(url, userAgent, cookie, entryPoint)
                        }
                        val content = if (response.body() != null) response.body()?.string() else response.errorBody()?.string()
                        val responseData = ResponseData()
                        responseData.setContent(content, response.headers().toMultimap())
                        result.setResponseData(responseData)
                        result.processAfterLogin(context, true, isLoginSendBroadcast, "", loginType)
                        // The callback also receives "" as the id for this login type.
                        callback?.onResult(loginType, "", result)
                    }
                    return null
                }
            } catch (e: Throwable) {
                if (!isBlockingMethod && e is Exception) {
                    callback?.onExceptionOccured(e)
                }
                result.setResultCode(ResponseData.ResponseDataStat.EXCEPTION_FAIL, "exception occurs : ${e.message}")
            }
            return result
        }

        /**
         * 저장된 토큰으로 로그인을 담당
         *
         * @param context
         * @param naverFullId
         * @param token                  getting from logic
         * @param tokenSecret            getting from logic
         * @param isBlockingMethod
         * @param entryPoint
         * @param reasonForStatistics
         * @param callback               Connection Callback
         */
        @JvmStatic
        fun loginByToken(
            context: Context,
            naverFullId: String?,
            token: String?,
            tokenSecret: String?,
            isBlockingMethod: Boolean,
            entryPoint: NidLoginEntryPoint,
            reasonForStatistics: LoginRequestReasonForStatistics?,
            callback: NaverLoginConnectionCallBack?
        ): LoginResult? {
            val result = LoginResult()
            // The rid travels with the result to processAfterLogin and the callback; it is not
            // sent in the request.
            val rid = NaverAccount.getRidOfNaverEmail(naverFullId)

            try {
                val locale = DeviceUtil.getLocale(context)
                val applicationId = ApplicationUtil.getUniqueApplicationId("YOUR_OAUTH_CONSUMER_KEY", DeviceUtil.getUniqueDeviceId(context))
                val deviceId = DeviceUtil.getUniqueDeviceIdAceClient(context)
                val timestamp = DeviceUtil.getCorrectedTimeStamp(context)

                val values: MutableMap<String?, String?> = mutableMapOf()
                values["app_id"] = applicationId
                values["device"] = deviceName.replace(" ", "")
                values.putIsNotNullOrEmpty("device_id", deviceId)
                // Same "ko" locale rule as getTokenLogin.
                if (!locale.startsWith("ko")) {
                    values["locale"] = locale
                }
                // req_xauth mode exchanges the stored token pair for a login, signed below with
                // the caller's tokenSecret.
                values["mode"] = OAUTH_MODE_COOKIE
                values["network"] = NetworkState.getNetworkState(context)
                values["nvlong"] = "on"
                values["oauth_consumer_key"] = "YOUR_OAUTH_CONSUMER_KEY"
                values["oauth_nonce"] = getNonceString(20)
                values["oauth_signature_method"] = HMAC_METHOD
                values["oauth_timestamp"] = timestamp
                // The token is percent-encoded before signing, so it appears encoded in both the
                // signed string and the URL.
                values["oauth_token"] = token?.percentEncode()
                values["oauth_version"] = "1.0"
                values["os"] = osVersion
                values["smart_LEVEL"] = "-1"
                values.putIsNotNullOrEmpty("statistics", reasonForStatistics?.value)
                values["svc"] = LoginDefine.SVC
                values["version"] = type.version
                // The token secret joins the consumer secret in the signature, so both parts of
                // the stored pair take part.
                values["oauth_signature"] = NidHmac.loginHmacSignature(values.query(), "YOUR_OAUTH_CONSUMER_SECRET", tokenSecret)

                val userAgent = ApplicationUtil.getUserAgent(context)
                val cookieManager = NidCookieManager.getInstance()
                val cookie = cookieManager.allNidCookie
                val loginType = LoginType.TOKEN
                val nidApi = NidApi.create()
                val url = "$OAUTH_URL?${values.query()}"
                if (isBlockingMethod) {
                    runBlocking {
                        runCatching {
                            val response = withContext(Dispatchers.IO) {
                                nidApi.requestLogin(url, userAgent, cookie, entryPoint)
                            }
                            val content = if (response.body() != null) response.body()?.string() else response.errorBody()?.string()
                            if (type == Type.XML) {
                                val responseData = ResponseData()
                                responseData.setContent(content, response.headers().toMultimap())
                                result.setResponseData(responseData)
                            } else {
                                // JSON replies use TokenLoginDto. loginInfo and additionalUserInfo
                                // are always copied and rsaKey only when present; no oauth part is
                                // read here.
                                val dto = Gson().fromJson(content, TokenLoginDto::class.java)
                                result.setLoginResultData(dto.loginInfo)
                                result.setLoginResultData(dto.additionalUserInfo)
                                val responseRsaKey = dto.rsaKey
                                if (responseRsaKey != null) {
                                    result.setLoginResultData(responseRsaKey)
                                }
                            }
                            // Saving is always on for a token login.
                            result.processAfterLogin(context, true, isLoginSendBroadcast, rid, loginType)
                        }.onFailure {
                            errorHandling(result, it)
                        }
                    }
                } else {
                    val errorHandler = getCoroutineExceptionHandler(result, callback)
                    CoroutineScope(Dispatchers.Main + errorHandler).launch {
                        val response = withContext(Dispatchers.IO) {
                            nidApi.requestLogin(url, userAgent, cookie, entryPoint)
                        }
                        val content = if (response.body() != null) response.body()?.string() else response.errorBody()?.string()
                        val responseData = ResponseData()
                        responseData.setContent(content, response.headers().toMultimap())
                        result.setResponseData(responseData)
                        result.processAfterLogin(context, true, isLoginSendBroadcast, rid, loginType)
                        callback?.onResult(loginType, rid, result)
                    }
                    return null
                }
            } catch (e: Throwable) {
                if (!isBlockingMethod && e is Exception) {
                    callback?.onExceptionOccured(e)
                }
                result.setResultCode(ResponseData.ResponseDataStat.EXCEPTION_FAIL, "exception occurs : ${e.message}")
            }
            return result
        }

        /**
         * 로그아웃을 담당한다.
         *
         * @param context
         * @param cookie               nid cookie
         * @param fullId               user id
         * @param isBlockingMethod     blocking call
         * @param isSendBroadcast      로그아웃 시작 브로드캐스트 전송 여부
         * @param reasonForStatistics
         * @param callback             로그아웃 결과 콜백
         */
        @JvmStatic
        fun logout(
            context: Context, cookie: String?, fullId: String?,
            isBlockingMethod: Boolean,
            isSendBroadcast: Boolean, reasonForStatistics: LoginRequestReasonForStatistics?,
            callback: NaverLoginConnectionCallBack?
        ): LoginResult? {
            val result = LoginResult()

            // An optional local broadcast announces the start of logout. It stays inside this
            // app's package and carries id, fid and the managing cookie. Any failure is caught and
            // only Exceptions are logged, so logout continues either way.
            if (isSendBroadcast) {
                runCatching {
                    // The broadcast is sent before the cookies are removed below, so the managing
                    // cookie is read while it still exists.
                    val logoutBroadCastIntent = Intent("com.nhn.android.nid.logout.started")
                    logoutBroadCastIntent.putExtra("id", NaverAccount.getEffectiveIdFromFullId(fullId))
                    logoutBroadCastIntent.putExtra("fid", NaverAccount.getRidOfNaverEmail(fullId))
                    logoutBroadCastIntent.putExtra(
                        "cookie",
                        NidCookieManager.getInstance().getNidCookie(LoginDefine.MANAGING_NNB)
                    )
                    // setPackage and LocalBroadcastManager keep the intent within this process's
                    // app package.
                    logoutBroadCastIntent.setPackage(context.packageName)
                    LocalBroadcastManager.getInstance(context)
                        .sendBroadcast(logoutBroadCastIntent)
                }.onFailure {
                    // Errors caught by runCatching are swallowed here without a log line.
                    if (it is Exception) NidLog.w(TAG, it)
                }
            }

            // 파기
            val cookieManager = NidCookieManager.getInstance()
            // Local cleanup runs before the request and regardless of its outcome: the stored
            // cookies are removed and the last-login record is reset to an empty id with
            // LoginType.NONE. The request then sends the cookie argument, not the stored cookies.
            cookieManager.removeNidCookie()

            // Clearing the last-login data here means a failed logout request still leaves the app
            // locally logged out.
            NidLoginPreferenceManager.setLastLoginData("", LoginType.NONE)

            val rid = NaverAccount.getRidOfNaverEmail(fullId)

            // Unsigned parameters for LOGOUT_URL: the service type, the optional statistics value
            // and the version from type.
            val values: MutableMap<String?, String?> = mutableMapOf()
            try {
                values["svctype"] = "131072"
                values.putIsNotNullOrEmpty("statistics", reasonForStatistics?.value)
                values["version"] = type.version

                val userAgent = ApplicationUtil.getUserAgent(context)
                val nidApi = NidApi.create()
                // The URL is built inside the try, so a failure while assembling it becomes
                // EXCEPTION_FAIL.
                val url = "$LOGOUT_URL?${values.query()}"
                if (isBlockingMethod) {
                    runBlocking {
                        runCatching {
                            val response = withContext(Dispatchers.IO) {
                                // The cookie argument is sent as given. A null argument is passed
                                // straight to requestLogout.
                                nidApi.requestLogout(url, userAgent, cookie)
                            }
                            val content = if (response.body() != null) response.body()?.string() else response.errorBody()?.string()
                            val responseData = ResponseData()
                            responseData.setContent(content, response.headers().toMultimap())
                            result.setResponseData(responseData)
                        }.onFailure {
                            errorHandling(result, it)
                        }
                    }
                } else {
                    val errorHandler = getCoroutineExceptionHandler(result, callback)
                    CoroutineScope(Dispatchers.Main + errorHandler).launch {
                        val response = withContext(Dispatchers.IO) {
                            nidApi.requestLogout(url, userAgent, cookie)
                        }
                        val content = if (response.body() != null) response.body()?.string() else response.errorBody()?.string()
                        val responseData = ResponseData()
                        responseData.setContent(content, response.headers().toMultimap())
                        result.setResponseData(responseData)
                        // Reported under LoginType.NONE with the rid derived from fullId.
                        callback?.onResult(LoginType.NONE, rid, result)
                    }
                    return null
                }
            } catch (e: Throwable) {
                // Non-blocking callers reaching this branch get a non-null result and, for
                // Exceptions, onExceptionOccured.
                if (!isBlockingMethod && e is Exception) {
                    callback?.onExceptionOccured(e)
                }
                result.setResultCode(ResponseData.ResponseDataStat.EXCEPTION_FAIL, "exception occurs : ${e.message}")
            }

            return result
        }

        /**
         * OTN 번호 받기
         *
         * @param context
         * @param digit                  # of digits
         * @param isBlockingMethod
         * @param callback               Connection Callback
         */
        @JvmStatic
        fun otnNumber(
            context: Context, digit: Int,
            isBlockingMethod: Boolean,
            callback: CommonConnectionCallBack?
        ): ResponseData? {
            // A single ResponseData collects the reply or the mapped failure status and is
            // returned or passed to the callback.
            val data = ResponseData()

            try {
                val timestamp = DeviceUtil.getCorrectedTimeStamp(context)

                val values: MutableMap<String?, String?> = mutableMapOf()
                // The digit count is sent as its decimal string: 6 becomes "6".
                values["digit"] = digit.toString()
                values["mode"] = OAUTH_MODE_GETOTN
                // The callback value is stored already percent-encoded.
                values["oauth_callback"] = "http%3A%2F%2Fnid.naver.com%2Fcom.nhn.login_global%2Finweb%2Ffinish"
                values["oauth_consumer_key"] = "YOUR_OAUTH_CONSUMER_KEY"
                values["oauth_nonce"] = getNonceString(20)
                values["oauth_signature_method"] = HMAC_METHOD
                values["oauth_timestamp"] = timestamp
                values["use"] = "number"
                // Signed with a null token secret. This request sends no app_id, device or
                // version, only the OAuth fields, digit and use.
                values["oauth_signature"] =
                    NidHmac.loginHmacSignature(values.query(), "YOUR_OAUTH_CONSUMER_SECRET", null)

                val userAgent = ApplicationUtil.getUserAgent(context)
                val cookieManager = NidCookieManager.getInstance()
                val cookie = cookieManager.allNidCookie
                val api = NidApi.create()
                // The signed query, including oauth_signature, becomes the URL.
                val url = "$OAUTH_URL?${values.query()}"
                if (isBlockingMethod) {
                    runBlocking {
                        runCatching {
                            val response = withContext(Dispatchers.IO) {
                                api.requestOAuth(url, userAgent, cookie)
                            }
                            val content = if (response.body() != null) response.body()?.string() else response.errorBody()?.string()
                            data.setContent(content, response.headers().toMultimap())
                        }.onFailure {
                            // Failures here use the ResponseData mapping, so a malformed URL
                            // becomes URL_ERROR.
                            errorHandling(data, it)
                        }
                    }
                } else {
                    val errorHandler = getCoroutineExceptionHandler(data, callback)
                    CoroutineScope(Dispatchers.Main + errorHandler).launch {
                        val response = withContext(Dispatchers.IO) {
                            api.requestOAuth(url, userAgent, cookie)
                        }
                        val content = if (response.body() != null) response.body()?.string() else response.errorBody()?.string()
                        data.setContent(content, response.headers().toMultimap())
                        callback?.onResult(data)
                    }
                    // Non-blocking callers get null; the data arrives through onResult on the main
                    // thread.
                    return null
                }
            } catch (e: Throwable) {
                if (!isBlockingMethod && e is Exception) {
                    callback?.onExceptionOccured(e)
                }
                // Preparation failures set EXCEPTION_FAIL with the exception message in the result
                // text.
                data.setResultCode(ResponseData.ResponseDataStat.EXCEPTION_FAIL, "exception occurs : ${e.message}")
            }
            return data
        }

        /**
         * 패스웨이에 쿠키 업데이트를 시도합니다.
         *
         * @param context
         * @param cookie                 null 이면 저장된 쿠키 사용
         * @param isBlockingMethod
         * @param refreshReason
         * @param timeout
         * @param callback               Connection Callback
         * @return
         */
        @JvmStatic
        fun refreshCookie(
            context: Context,
            cookie: String?,
            isBlockingMethod: Boolean,
            refreshReason: String,
            timeout: Int = LoginDefine.TIMEOUT,
            callback: CommonConnectionCallBack?
        ): ResponseData? {
            val userAgent = ApplicationUtil.getUserAgent(context)

            val cookieManager = NidCookieManager.getInstance()
            // An explicit cookie takes precedence; null falls back to all stored cookies.
            val pathwayCookie = cookie ?: cookieManager.allNidCookie

            // The previous refresh time is read before it is overwritten below, so the request
            // carries both values. A stored 1000 and a current 1700 send 1000 and 1700, and 1700
            // is then stored.
            val lastRefreshTime = NidLoginPreferenceManager.lastReqRefreshTime
            val nowTimeSec = System.currentTimeMillis() / 1000

            val deviceId = DeviceUtil.getUniqueDeviceIdAceClient(context)

            // A new instance per call. Its isAbleToSendAdid call on the next line also fills adid
            // as a side effect.
            val refreshCookieDeviceAdInfo = RefreshCookieDeviceAdInfoData(refreshReason, isBlockingMethod)
            // The ad id is attached only for reason "sso", a blocking call and a pending key. In
            // non-blocking calls keySending is therefore always null.
            val keySending = if (refreshCookieDeviceAdInfo.isAbleToSendAdid()) refreshCookieDeviceAdInfo.adid else null

            // The only entry point that passes a timeout to NidApi.create. The default comes from
            // LoginDefine.TIMEOUT.
            val nidApi = NidApi.create(timeout)
            // loginResult only receives a copy of the response through setResponseData. The method
            // returns data, not this object.
            val loginResult = LoginResult()

            val data = ResponseData()

            // The refresh time is stored before the request starts, so a failed or throwing
            // request still counts as the last refresh for the next call.
            NidLoginPreferenceManager.lastReqRefreshTime = nowTimeSec
            if (isBlockingMethod) {
                runBlocking {
                    runCatching {
                        val response = withContext(Dispatchers.IO) {
                            nidApi.requestRefreshCookie(
                                userAgent, pathwayCookie, lastRefreshTime, nowTimeSec,
                                keySending, refreshReason, deviceId
                            )
                        }
                        val content = if (response.body() != null) response.body()?.string() else response.errorBody()?.string()
                        data.setContent(content, response.headers().toMultimap())
                        loginResult.setResponseData(data)
                        // The pending key is marked done after any response that gets this far,
                        // successful or not. When the request throws, runCatching skips this step.
                        if (keySending != null) {
                            refreshCookieDeviceAdInfo.postProcess()
                        }
                    }.onFailure {
                        errorHandling(data, it)
                    }
                }
                // Blocking callers get the ResponseData, holding either the reply or a mapped
                // failure status.
                return data
            }
            // Non-blocking path: keySending is null here, so there is no ad-id bookkeeping to do.
            val errorHandler = getCoroutineExceptionHandler(data, callback)
            CoroutineScope(Dispatchers.Main + errorHandler).launch {
                val response = withContext(Dispatchers.IO) {
                    nidApi.requestRefreshCookie(
                        userAgent, pathwayCookie, lastRefreshTime, nowTimeSec,
                        keySending, refreshReason, deviceId
                    )
                }
                val content = if (response.body() != null) response.body()?.string() else response.errorBody()?.string()
                data.setContent(content, response.headers().toMultimap())
                loginResult.setResponseData(data)
                callback?.onResult(data)
            }
            // Non-blocking callers get null; onResult delivers data on the main thread.
            return null
        }

        /**
         * OTP 등록
         *
         * @param context
         * @param serial                 받아온 값
         * @param otp                    선택사항
         * @param pushDeviceId           선택사항
         * @param oauthToken             getting from logic
         * @param tokenSecret            getting from logic
         * @param isBlockingMethod
         * @param callback               Connection Callback
         */
        @JvmStatic
        fun registerOTP(
            context: Context, serial: String?, otp: String?, pushDeviceId: String?,
            oauthToken: String?, tokenSecret: String?,
            isBlockingMethod: Boolean,
            callback: CommonConnectionCallBack?
        ): ResponseData? {
            val data = ResponseData()

            try {
                val locale = DeviceUtil.getLocale(context)

                val uniqueDeviceId = DeviceUtil.getUniqueDeviceId(context)
                // applicationId and device_id are both derived from getUniqueDeviceId, not the
                // AceClient variant used by the token calls.
                val applicationId = ApplicationUtil.getUniqueApplicationId("YOUR_OAUTH_CONSUMER_KEY", uniqueDeviceId)
                val timestamp = DeviceUtil.getCorrectedTimeStamp(context)

                val values: MutableMap<String?, String?> = mutableMapOf()
                values["app_id"] = applicationId
                // device_id, device_serial, serial and userotp are assigned directly, so
                // caller-supplied nulls enter the map as null values instead of being skipped.
                values["device_id"] = uniqueDeviceId
                // The push device id is sent as device_serial.
                values["device_serial"] = pushDeviceId
                values["locale"] = locale
                values["mode"] = OAUTH_MODE_REGOTP
                values["oauth_consumer_key"] = "YOUR_OAUTH_CONSUMER_KEY"
                values["oauth_nonce"] = getNonceString(20)
                values["oauth_signature_method"] = HMAC_METHOD
                values["oauth_timestamp"] = timestamp
                values["oauth_token"] = oauthToken?.percentEncode()
                values["oauth_version"] = "1.0"
                values["os"] = osVersion
                values["serial"] = serial
                values["svc"] = LoginDefine.SVC
                values["userotp"] = otp
                values["version"] = type.version
                // Signed with the caller's tokenSecret and the percent-encoded oauthToken, so the
                // OTP registration is tied to that token pair.
                values["oauth_signature"] = NidHmac.loginHmacSignature(values.query(), "YOUR_OAUTH_CONSUMER_SECRET", tokenSecret)

                val userAgent = ApplicationUtil.getUserAgent(context)
                val cookieManager = NidCookieManager.getInstance()
                val cookie = cookieManager.allNidCookie

                val nidApi = NidApi.create()
                val url = "$OAUTH_URL?${values.query()}"
                if (isBlockingMethod) {
                    runBlocking {
                        runCatching {
                            val response = withContext(Dispatchers.IO) {
                                nidApi.requestOAuth(url, userAgent, cookie)
                            }
                            val content = if (response.body() != null) response.body()?.string() else response.errorBody()?.string()
                            data.setContent(content, response.headers().toMultimap())
                        }.onFailure {
                            errorHandling(data, it)
                        }
                    }
                } else {
                    val errorHandler = getCoroutineExceptionHandler(data, callback)
                    CoroutineScope(Dispatchers.Main + errorHandler).launch {
                        val response = withContext(Dispatchers.IO) {
                            nidApi.requestOAuth(url, userAgent, cookie)
                        }
                        val content = if (response.body() != null) response.body()?.string() else response.errorBody()?.string()
                        data.setContent(content, response.headers().toMultimap())
                        callback?.onResult(data)
                    }
                    return null
                }
            } catch (e: Throwable) {
                if (!isBlockingMethod && e is Exception) {
                    callback?.onExceptionOccured(e)
                }
                data.setResultCode(ResponseData.ResponseDataStat.EXCEPTION_FAIL, "exception occurs : ${e.message}")
            }
            return data
        }

        // ---- coroutine bodies of the same jobs ----

        suspend fun loginTask(
            callback: NaverLoginConnectionCallBack?,
            loginType: LoginType,
            rid: String,
            api: NidApi,
            url: String,
            userAgent: String,
            cookie: String,
            entryPoint: NidLoginEntryPoint,
            result: LoginResult,
            context: Context,
            localOnlyMode: Boolean
        ) {
            // onRequestStart is delivered on the main thread before any network work begins.
            withContext(Dispatchers.Main) {
                callback?.onRequestStart(loginType, rid)
            }
            // The request itself runs on IO and passes entryPoint.value(). Nothing in this
            // function catches failures, so a network or parsing error propagates to the calling
            // coroutine and onResult is skipped.
            val response = withContext(Dispatchers.IO) {
                api.login(
                    url,
                    userAgent,
                    cookie,
                    entryPoint.value()
                )
            }
            // Parsing, processAfterLogin and onResult all run on Main, in that order, so the
            // callback sees the processed result.
            withContext(Dispatchers.Main) {
                // Body content, or the error body when there is no body
                val dataString =
                    if (response.body() != null) response.body()
                        ?.string() else response.errorBody()?.string()

                val responseData = ResponseData().apply {
                    setContent(dataString, response.headers().toMultimap())
                }

                // Assigned through the property rather than setResponseData.
                result.responseData = responseData


                // localOnlyMode negated becomes the save argument: true means processAfterLogin
                // does not save.
                result.processAfterLogin(context, !localOnlyMode, isLoginSendBroadcast, rid, loginType)
                callback?.onResult(loginType, rid, result)
            }
        }

        /**
         * Same flow for the second-factor request through api.auth2nd, with no callbacks and no
         * dispatcher switch after the IO call. Every Throwable is mapped onto result by
         * errorHandling instead of propagating.
         */
        suspend private fun auth2ndLoginTask(
            result: LoginResult,
            context: Context,
            localOnlyMode: Boolean,
            rid: String,
            loginType: LoginType,
            api: NidApi,
            url: String,
            userAgent: String,
            cookie: String
        ) {
            try {
                val auth2ndResponse = withContext(Dispatchers.IO) {
                    api.auth2nd(url, userAgent, cookie)
                }
                // Body content, or the error body when there is no body
                val dataString =
                    if (auth2ndResponse.body() != null) auth2ndResponse.body()
                        ?.string() else auth2ndResponse.errorBody()?.string()

                val responseData = ResponseData().apply {
                    setContent(dataString, auth2ndResponse.headers().toMultimap())
                }

                // Set before processAfterLogin, which works from this response data.
                result.responseData = responseData

                result.processAfterLogin(context, !localOnlyMode, isLoginSendBroadcast, rid, loginType)
            } catch (e: Throwable) {
                // Parse errors and network failures alike end here, and result carries the mapped
                // code.
                errorHandling(result, e)
            }
        }

        /**
         * Fetches the check on IO and only logs it. Nothing is returned or stored, and the result
         * is discarded once logged.
         */
        suspend fun checkConfidentIdTask(
             api: NidApi,
             userAgent: String,
             cookie: String,
             idList: String
        ) {
            var checkConfidentIdResult: Response<CheckConfidentIdDto>? = null
            try {
                 checkConfidentIdResult = withContext(Dispatchers.IO) {
                    api.checkConfidentId(userAgent, cookie, idList)
                }
            } catch (e: Exception) {
                // An Exception is logged as a warning and the log line below then shows a null
                // body. Non-Exception Throwables are not caught here.
                NidLog.w("NidRepository", e)
            }
            // The log text says blockingMethod whichever way the caller ran.
            NidLog.d("NidRepository",  "checkConfidentId() | blockingMethod | result : ${checkConfidentIdResult?.body()}")
        }


        /**
         * Suspend logout: the caller supplies the full URL and cookie. Unlike the non-suspend
         * logout, this version does not clear cookies or last-login data itself; onLogout does the
         * remaining work on Main.
         */
        suspend fun logout(context: Context, url: String, userAgent: String, rid: String,
                           cookie: String, autoLogin: Boolean, callback: NaverLoginConnectionCallBack?) {
            var result: LoginResult = LoginResult()

            // onRequestStart receives a null LoginType, since no login type applies to logout.
            withContext(Dispatchers.Main) {
                callback?.onRequestStart(null, rid)
            }
            // runCatching wraps only the IO call. An exception thrown while parsing inside
            // onSuccess does not reach onFailure; it propagates to the caller, and onLogout is
            // skipped.
            kotlin.runCatching {
                withContext(Dispatchers.IO) { NidApi.getInstance().logout(url, userAgent, cookie) }
            }.onSuccess { response ->
                if (type == Type.XML) {
                    // A present body wins even when empty: "" is kept and errorBody() is consulted
                    // only when body() or its string is null.
                    val xml = response.body()?.string() ?: response.errorBody()?.string()
                    val header = response.headers().toMultimap()
                    val responseData = ResponseData().apply { setContent(xml, header) }
                    result.responseData = responseData
                } else {
                    val json = response.body()?.string() ?: response.errorBody()?.string()
                    // JSON replies replace loginResultData with the loginInfo from LogoutDto.
                    result.loginResultData = Gson().fromJson(json, LogoutDto::class.java).loginInfo
                }
            }.onFailure { e ->
                errorHandling(result, e)
            }

            // Runs on Main after success or mapped failure, so the callback always gets a result
            // unless parsing threw.
            withContext(Dispatchers.Main) {
                onLogout(result, context, autoLogin, rid, callback)
            }
        }

        /**
         * OTN request with a URL the caller has already built and signed. The blocking branch
         * catches every failure into data, does not call onRequestStart, and calls onResult in the
         * caller's context. The non-blocking branch reports start and result on Main and lets
         * failures propagate.
         */
        suspend fun otnNumber(data: ResponseData, callback: CommonConnectionCallBack?, isBlockingMethod: Boolean,
                                                 url: String, userAgent: String, cookie: String) {

            if (isBlockingMethod) {
                // The onResult call inside runCatching means a throw from the callback is also
                // mapped into data.
                kotlin.runCatching {
                    val response = withContext(Dispatchers.IO) { NidApi.getInstance().otnNumber(url, userAgent, cookie) }
                    val body = response.body()?.string() ?: response.errorBody()?.string()
                    NidLog.d(TAG, "otnNumber() | isBlockingMethod | body : $body")
                    // mCookieList is filled from the response headers first, and setContent then
                    // receives the same header map.
                    data.mCookieList = NidCookieManager.getInstance().getCookieFromHeader(response.headers().toMultimap())
                    data.setContent(body, response.headers().toMultimap())
                    callback?.onResult(data)
                }.onFailure { e ->
                    errorHandling(data, e)
                }
            } else {

                // Only this branch reports the request start.
                withContext(Dispatchers.Main) {
                    callback?.onRequestStart()
                }
                val response =withContext(Dispatchers.IO){NidApi.getInstance().otnNumber(url, userAgent, cookie)}

                withContext(Dispatchers.Main){
                    val body = response.body()?.string() ?: response.errorBody()?.string()
                    NidLog.d(TAG, "otnNumber() | nonBlockingMethod | body : $body")
                    val cookieList = NidCookieManager.getInstance().getCookieFromHeader(response.headers().toMultimap())
                    data.mCookieList = cookieList
                    data.setContent(body, response.headers().toMultimap())
                    callback?.onResult(data)
                }
            }
        }

        // The response type and service code arguments are left to the API defaults.
        private suspend fun requestRefreshCookie(
            api: NidApi,
            userAgent: String,
            cookie: String,
            lastRefreshTime: Long,
            nowTimeSec: Long,
            adid: String,
            refreshReason: String,
            deviceId: String,
        ): Response<ResponseBody> = withContext(Dispatchers.IO) {
            // Both times are sent as decimal strings: 1700 becomes "1700".
            api.refreshCookie(
                userAgent = userAgent,
                cookie = cookie,
                lastRefreshTime = lastRefreshTime.toString(),
                nowTimeSec = nowTimeSec.toString(),
                adid = adid,
                refreshReason = refreshReason,
                deviceId = deviceId,
            )
        }


        /**
         * Suspend cookie refresh: onRequestStart on Main, the request on IO through
         * requestRefreshCookie, then parsing, prcessAfterRefreshCookie and onResult on Main.
         * Unlike the non-suspend refreshCookie, it reads no preferences, stores no refresh time
         * and does no ad-id bookkeeping; those values arrive as arguments.
         */
        suspend fun refreshCookie(
            callback: CommonConnectionCallBack? = null,
            api: NidApi,
            userAgent: String,
            cookie: String,
            lastRefreshTime: Long,
            nowTimeSec: Long,
            adid: String,
            refreshReason: String,
            deviceId: String,
            responseData: ResponseData,
            loginResult: LoginResult,
            context: Context
        ) {
            // The start callback fires on Main before the request, even though the request runs on
            // IO.
            withContext(Dispatchers.Main) {
                callback?.onRequestStart()
            }

            // No try surrounds this call, so a network failure propagates out of this function
            // without reaching the callback.
            val response = requestRefreshCookie(
                api = api,
                userAgent = userAgent,
                cookie = cookie,
                lastRefreshTime = lastRefreshTime,
                nowTimeSec = nowTimeSec,
                adid = adid,
                refreshReason = refreshReason,
                deviceId = deviceId,
            )

            // All parsing and the callback run on Main.
            withContext(Dispatchers.Main) {
                // The XML branch stores the content and headers in the given responseData and
                // links it into loginResult.
                if (type == Type.XML) {
                    // The elvis falls back to errorBody() only when body() gives null; if both are null,
                    // expiredData is null.
                    val expiredData: String? =
                        (response.body() ?: response.errorBody())?.string()
                    val setCookie = response.headers().toMultimap()

                    responseData.setContent(expiredData, setCookie)
                    loginResult.responseData = responseData
                } else {
                    val gson = Gson()
                    // The JSON branch parses RefreshCookieDto and copies loginInfo and
                    // additionalUserInfo into loginResult; responseData is left untouched.
                    val data =
                        (response.body() ?: response.errorBody())?.string()
                    val cookieDto: RefreshCookieDto =
                        gson.fromJson(data, RefreshCookieDto::class.java)
                    loginResult.setLoginResultData(cookieDto.loginInfo)
                    loginResult.setLoginResultData(cookieDto.additionalUserInfo)
                }

                // Runs after either branch and before the callback, so onResult receives the
                // processed loginResult.
                loginResult.prcessAfterRefreshCookie(context)
                callback?.onResult(loginResult)
            }
        }

        // The response type and service code arguments are left to the API defaults.
        private suspend fun refreshCookieRequestCall(
            api: NidApi,
            userAgent: String,
            cookie: String,
            lastRefreshTime: Long,
            nowTimeSec: Long,
            adid: String,
            refreshReason: String,
            deviceId: String
        ): Response<ResponseBody> {
            // Plain forwarding call with no dispatcher switch of its own; refreshCookieWorker
            // wraps it in Dispatchers.IO.
            return api.refreshCookie(
                userAgent = userAgent,
                cookie = cookie,
                lastRefreshTime = lastRefreshTime.toString(),
                nowTimeSec = nowTimeSec.toString(),
                adid = adid,
                refreshReason = refreshReason,
                deviceId = deviceId,
            )
        }

        /**
         * Callback-free refresh: the request runs on IO, then parsing and prcessAfterRefreshCookie
         * run in the caller's context. Every Throwable is mapped onto loginResult by
         * errorHandling, and responseData is only written on the XML success path.
         */
        private suspend fun refreshCookieWorker(
            responseData: ResponseData,
            loginResult: LoginResult,
            context: Context,
            deviceAdInfoData: RefreshCookieDeviceAdInfoData,
            api: NidApi,
            userAgent: String,
            cookie: String,
            lastRefreshTime: Long,
            nowTimeSec: Long,
            adid: String,
            refreshReason: String,
            deviceId: String
        ) {
            try {
                // The worker, not the request call, moves the work onto IO.
                val response = withContext(Dispatchers.IO) {
                    refreshCookieRequestCall(
                        api,
                        userAgent,
                        cookie,
                        lastRefreshTime,
                        nowTimeSec,
                        adid,
                        refreshReason,
                        deviceId
                    )
                }
                if (type == Type.XML) {
                    val expiredData: String? =
                        (response.body() ?: response.errorBody())?.string()
                    val setCookie = response.headers().toMultimap()

                    responseData.setContent(expiredData, setCookie)
                    loginResult.responseData = responseData
                } else {
                    val gson = Gson()
                    val data =
                        (response.body() ?: response.errorBody())?.string()
                    val cookieDto: RefreshCookieDto =
                        gson.fromJson(data, RefreshCookieDto::class.java)
                    loginResult.setLoginResultData(cookieDto.loginInfo)
                    loginResult.setLoginResultData(cookieDto.additionalUserInfo)
                }
                loginResult.prcessAfterRefreshCookie(context)
                // The pending key is marked done only when isAbleToSendAdid passes again and the
                // refresh reports isLoginSuccess. The blocking refreshCookie marks it after any
                // response instead. isAbleToSendAdid also stores the key in adid, which
                // postProcess then moves.
                if (deviceAdInfoData.isAbleToSendAdid() && loginResult.isLoginSuccess) {
                    deviceAdInfoData.postProcess()
                }
            } catch (e: Throwable) {
                errorHandling(loginResult, e)
            }
        }

        /**
         * Forwards url, userAgent and cookie to api.otnNumber and returns its response unchanged.
         */
        private suspend fun registerOtpApiCall(
            api: NidApi,
            url: String,
            userAgent: String,
            cookie: String,
        ) = api.otnNumber(
            url, userAgent, cookie
        )

        /**
         * Ends the suspend logout above on the main thread: forgets the logged-out id (as
         * DeleteTokenLogoutCallback does) and hands the result to the callback.
         */
        internal fun onLogout(
            result: LoginResult,
            context: Context,
            autoLogin: Boolean,
            id: String,
            callback: NaverLoginConnectionCallBack?
        ) {
            // Called on Main by the suspend logout with the third argument fixed to false and the
            // last to null; autoLogin and id pass through unchanged.
            result.processAfterLogout(context, autoLogin, false, id, null)
            // The callback receives a null LoginType, matching the null sent to onRequestStart.
            callback?.onResult(null, id, result)
        }
    }

    /**
     * Decides whether a single cookie refresh may carry the pending ad-id key and, once sent,
     * records it as done. Each instance holds the refresh reason, the blocking flag and the key
     * picked up by isAbleToSendAdid.
     */
    class RefreshCookieDeviceAdInfoData(
        private val refreshReason: String,
        private val isBlockingMethod: Boolean
    ) {
        /**
         * Null until isAbleToSendAdid succeeds, and only this class can write it.
         */
        var adid: String? = null
            private set

        /**
         * Refresh 제출가능테스트를 수행합니다.
         *
         * @return
         */
        fun isAbleToSendAdid(): Boolean {
            // Passes only for the reason "sso" in any letter case ("SSO" too), on a blocking call,
            // with a non-empty keySendingNow. For a reason of "auto" or a non-blocking call it
            // returns false without reading the preference, and adid keeps its previous value.
            if (refreshReason.equals("sso", ignoreCase = true) && isBlockingMethod) {
                val keySending = NidLoginPreferenceManager.keySendingNow
                if (!keySending.isNullOrEmpty()) {
                    adid = keySending
                    return true
                }
            }

            return false
        }

        /**
         * Moves the pending key to keySendingDone and clears keySendingNow, so later checks return
         * false until a new pending key is stored.
         */
        fun postProcess() {
            NidLoginPreferenceManager.keySendingDone = adid
            // If adid was never filled, keySendingDone receives null and the pending key is still
            // cleared.
            NidLoginPreferenceManager.keySendingNow = null
        }
    }
}
