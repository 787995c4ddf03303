/*
 * Builds Retrofit services for the school API and OCR hosts and wraps their calls in callback
 * helpers that turn each HTTP outcome into plain status values. Each service gets its own OkHttp
 * client. Its interceptor picks the host from the server-type preference outside release builds
 * and passes the URL through UrlConverter. It also adds a User-Agent header and, for logged-in
 * users, the cookie header. requestApi turns a method name and an optional JSON string into one
 * endpoint call through getBody and dispatchRequest, while requestOcr and uploadFile call fixed
 * endpoints. Non-success responses are parsed by parseErrorBody and reported through recordError
 * before the caller's callback runs.
 */
package app.api

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.webkit.CookieManager
import app.localdata.AppUtils
import app.localdata.ErrorReporter
import app.localdata.PopUpNoticeDialog
import app.log.Logger
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.navercorp.nid.login.NidLoginManager
import com.navercorp.nid.login.cookie.NidCookieManager
import com.galredor.edu4k.BuildConfig
import com.galredor.edu4k.R
import com.galredor.edu4k.common.JuniverSchoolPref
import com.galredor.edu4k.keep.PelveniaOcr
import com.galredor.edu4k.keep.ErrorData
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.converter.scalars.ScalarsConverterFactory
import org.json.JSONObject
import okhttp3.HttpUrl
import okhttp3.Interceptor
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.ResponseBody
import okhttp3.logging.HttpLoggingInterceptor
import okhttp3.Response as OkHttpResponse
import java.util.concurrent.Executor
import java.util.concurrent.TimeUnit

/**
 * A singleton, so each lazily built service below is created at most once and shared by every
 * caller.
 */
object SchoolApiClient {

    /**
     * proceedWithCookie uses KO's code as the school-lang cookie value.
     */
    enum class Language(val code: String) {
        KO("ko"),
        EN("en"),
        ZH_CN("zh-CN"),
        ZH_TW("zh-TW"),
        EX_MX("es-MX"),
        PT_BR("pt-BR")
    }

    /**
     * Posts each Retrofit callback to the main looper, creating a new Handler per task, so the
     * onResponse and onFailure bodies below run on the UI thread.
     */
    private val mainThread = Executor { Handler(Looper.getMainLooper()).post(it) }

    /**
     * Uses the default webi-hmac host and is built on the first getService call.
     */
    private val schoolService: SchoolApi by lazy {
        createApiService()
    }

    /**
     * This host does not contain "apis.service.example", so buildHttpClient attaches no
     * host-rewrite, cookie or User-Agent interceptor to this service.
     */
    private val devService: SchoolApi by lazy {
        createApiService("https://dev1-m.school.example")
    }

    /**
     * The host is chosen on first use only. A later change to serverType does not switch it.
     */
    private val ocrServiceLazy: SchoolApi by lazy {
        // Outside release builds, the developer server switch's "dev" or "stg" selects the dev OCR
        // host; a release build always sends to the production host, as the API host rewrite does.
        val host = if (BuildConfig.BUILD_TYPE != "release" && JuniverSchoolPref.serverType != "real") {
            "http://api.ocr-dev.service.example/"
        } else {
            "https://apis.service.example/school/pelvenia-ocr/"
        }
        // The production OCR host matches the prefix test in buildHttpClient and gets
        // defaultInterceptor. The dev OCR host does not contain "apis.service.example", so it gets
        // no custom interceptor at all.
        createApiService(host)
    }

    /**
     * Sent as the User-Agent header on every request that passes through proceedWithCookie.
     */
    fun getUserAgent(): String {
        return "Edu4k Test"
    }

    /**
     * serverType is read on every request, so a change takes effect on the next call. The OCR
     * host, by contrast, is fixed once.
     */
    private fun hostRewriteInterceptor(): Interceptor = Interceptor { chain ->
        val originalHttpUrl = chain.request().url
        // In a release build this unchanged copy is what goes out; the branch below replaces only
        // the host and keeps scheme, path and query.
        var finalUrl = originalHttpUrl.newBuilder().build()
        // outside release builds the host follows the configured server type
        AppUtils.runIfNotRelease {
            val serviceUrl = when (JuniverSchoolPref.serverType) {
                "dev" -> "dev.apis.service.example"
                "stg" -> "stg.apis.service.example"
                else -> "apis.service.example"
            }
            finalUrl = originalHttpUrl.newBuilder().host(serviceUrl).build()
        }
        // The possibly rewritten URL then gets the cookie check, because checkNidCookie defaults
        // to true.
        return@Interceptor proceedWithCookie(chain, finalUrl)
    }

    /**
     * Used only for the production OCR host: it keeps the URL and adds the User-Agent header, but
     * passing false means no Cookie header is ever added.
     */
    private fun defaultInterceptor(): Interceptor = Interceptor { chain ->
        return@Interceptor proceedWithCookie(chain, chain.request().url.newBuilder().build(), false)
    }

    /**
     * Runs URL conversion, then header setup, for both interceptors; checkNidCookie decides
     * whether login cookies are attached.
     */
    private fun proceedWithCookie(chain: Interceptor.Chain, finalUrl: HttpUrl, checkNidCookie: Boolean = true): OkHttpResponse {
        val originalRequest = chain.request()
        val url = try {
            UrlConverter.convert(finalUrl.toString())
        } catch (t: Throwable) {
            Logger.log(Log.getStackTraceString(t))
            // If conversion throws, the original request is sent untouched, so it carries neither
            // the host rewrite nor the User-Agent header.
            return chain.proceed(originalRequest)
        }
        val request = originalRequest
            .newBuilder()
            .url(url)
            .apply {
                // Both conditions must hold. The two setCookie calls write into the shared WebView
                // cookie store, so the header carries these values plus any other cookies stored
                // for that domain.
                if (NidLoginManager.isLoggedIn() && checkNidCookie) {
                    CookieManager.getInstance().setCookie("https://.service.example", "school-version=1.15.4.1")
                    CookieManager.getInstance().setCookie("https://.service.example", "school-lang=" + Language.KO.code)
                    val cookies = CookieManager.getInstance().getCookie("https://.service.example")
                    addHeader("Cookie", cookies)
                }
                addHeader("User-Agent", getUserAgent())
            }
            .build()
        return chain.proceed(request)
    }

    /**
     * Interceptors run in the order added, so the logging interceptor sees the request after host
     * rewrite and headers were applied.
     */
    private fun buildHttpClient(host: String): OkHttpClient.Builder {
        val interceptor = HttpLoggingInterceptor()
        interceptor.setLevel(HttpLoggingInterceptor.Level.BODY)
        return OkHttpClient.Builder().apply {
            // Example: the default webi-hmac host contains the marker but not the OCR prefix, so
            // it gets hostRewriteInterceptor.
            if (host.contains("apis.service.example")) {
                addInterceptor(
                    if (host.startsWith("https://apis.service.example/school/pelvenia-ocr/")) defaultInterceptor()
                    else hostRewriteInterceptor()
                )
            }
            AppUtils.runIfNotRelease {
                addInterceptor(interceptor)
            }
            // Connect and read are capped at 20 seconds each; other timeouts keep OkHttp's
            // defaults.
            connectTimeout(20L, TimeUnit.SECONDS)
            readTimeout(20L, TimeUnit.SECONDS)
        }
    }

    /**
     * Every call builds a separate OkHttpClient, so the services do not share connection pools or
     * interceptors.
     */
    private fun createApiService(host: String = "https://apis.service.example/school/webi-hmac/"): SchoolApi {
        val okHttpClient = buildHttpClient(host).build()

        val retrofit = Retrofit.Builder()
            // Strings go out unchanged (postRaw); everything else is JSON.
            .addConverterFactory(ScalarsConverterFactory.create())
            .addConverterFactory(GsonConverterFactory.create())
            .baseUrl(host)
            .client(okHttpClient)
            // Callbacks show dialogs and toasts: deliver them on the main thread, as on a device.
            .callbackExecutor(mainThread)
            .build()
        return retrofit.create(SchoolApi::class.java)
    }

    fun getService(): SchoolApi {
        return schoolService
    }

    private fun getOcrService(): SchoolApi {
        return ocrServiceLazy
    }

    /**
     * The two blocks are independent because getString throws on a missing key. The first block
     * stops at its first absent field and leaves the rest at ErrorData's defaults. Example:
     * {"errorCode":"025","errorMessage":"m"} fails the first block at "status" but fills both
     * fields in the second. Invalid JSON logs twice and returns a default ErrorData.
     */
    fun parseErrorBody(errorBody: String): ErrorData {
        val errorData = ErrorData()
        try {
            val jObjError = JSONObject(errorBody)
            errorData.status = jObjError.getString("status")
            errorData.message = jObjError.getString("message")
            errorData.error = jObjError.getString("error")
        } catch (e: Exception) {
            Logger.log(Log.getStackTraceString(e))
        }

        try {
            val jObjError = JSONObject(errorBody)
            errorData.errorCode = jObjError.getString("errorCode")
            errorData.errorMessage = jObjError.getString("errorMessage")
        } catch (e: Exception) {
            Logger.log(Log.getStackTraceString(e))
        }

        return errorData
    }

    /**
     * A null body means a call without a body. Any path containing "courseWork" gets an empty
     * object, whatever the body says. Otherwise the body must parse as a JSON object, or
     * parseString or asJsonObject throws; this is not caught here and surfaces from requestApi.
     */
    private fun getBody(path: String, body: String?): JsonObject? {
        val bodyArray: JsonObject? = if (body == null) {
            null
        } else if (path.contains("courseWork")) {
            JsonObject()
        } else {
            JsonParser.parseString(body).asJsonObject
        }

        return bodyArray
    }

    /**
     * Method names are compared case-sensitively, so "post" or "PATCH" returns null.
     */
    private fun dispatchRequest(path: String, requestMethod: String, body: String?, contentType: String): Call<ResponseBody>? {
        val bodyArray = getBody(path, body)
        if (requestMethod == "GET") {
            val api = getService()
            if (bodyArray == null) return api.get(contentType, path)
            return api.getWithBody(contentType, path, bodyArray)
        } else if (requestMethod == "PUT") {
            val api = getService()
            if (bodyArray == null) return api.put(contentType, path)
            return api.putWithBody(contentType, path, bodyArray)
        } else if (requestMethod == "POST") {
            val api = getService()
            if (bodyArray == null) return api.post(contentType, path)
            // A JsonObject with size 0 is sent as the original string rather than as the parsed value.
            if (bodyArray.size() <= 0) {
                // body is non-null here because a non-null bodyArray needs a non-null body.
                // Example: a POST of {"a":1} to a courseWork path becomes an empty object and goes
                // out as the original string; GET, PUT and DELETE send the empty object instead.
                return api.postRaw(contentType, path, body!!)
            } else return api.postWithBody(contentType, path, bodyArray)
        } else if (requestMethod == "DELETE") {
            val api = getService()
            if (bodyArray == null) return api.delete(contentType, path)
            return api.deleteWithBody(contentType, path, bodyArray)
        } else {
            return null
        }
    }

    /**
     * onResult receives status "SUCCESS" or "FAIL", the HTTP code as text, "0" or the server
     * errorCode, the error message and the raw response text.
     */
    fun requestApi(context: Context?, requestKey: String, path: String, requestMethod: String, body: String?, contentType: String, onResult: (requestKey: String, status: String, code: String, errorCode: String, errorMessage: String, data: String) -> Unit) {
        val call = dispatchRequest(path, requestMethod, body, contentType)
        if (call == null) {
            // This callback runs synchronously on the caller's thread, unlike the enqueued ones
            // that run on the main thread.
            onResult(requestKey, "FAIL", "", "", "unknown", "")
            ErrorReporter.logError(null, "apiResponse error", "method = $requestMethod", "requestApi")
            return
        }

        call.enqueue(object : Callback<ResponseBody> {
            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                // On non-success responses Retrofit leaves body() null, so data is "" there.
                // string() consumes the body, so it can be read only once.
                val responseBody: String = response.body()?.string() ?: ""
                val httpCode: String
                // Only these three codes count as success; for example 202 goes to the failure
                // branch.
                if (response.code() == 200 || response.code() == 201 || response.code() == 204) {
                    httpCode = "0"
                    onResult(requestKey, "SUCCESS", response.code().toString(), httpCode, "", responseBody)
                } else {
                    val errorData: ErrorData
                    if (response.errorBody() == null) {
                        errorData = ErrorData()
                    } else {
                        errorData = parseErrorBody(response.errorBody()!!.string())
                    }
                    Logger.log("error = " + errorData.errorMessage + ", " + errorData.errorCode)

                    // The dialog appears only when a context was given and the errorCode is
                    // exactly "025"; its button has an empty action, so it only closes the dialog.
                    context?.let {
                        if (errorData.errorCode == "025") {
                            val dialog = PopUpNoticeDialog(null, PopUpNoticeDialog.DialogType.NORMAL, it).apply {
                                setMessage(it.getString(R.string.message_time_error))
                                setSecondButton(it.getString(R.string.confirm)) {
                                }
                            }
                            dialog.show()
                        }
                    }

                    // The error is recorded with the request path before the caller's callback
                    // runs.
                    recordError(null, errorData.errorCode + ", path = $path", errorData.errorMessage)
                    onResult(requestKey, "FAIL", response.code().toString(), errorData.errorCode, errorData.errorMessage, responseBody)
                }
            }

            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                Logger.log("t = " + (t.localizedMessage ?: "unknown error"))
                recordError(t, "error = unknown, path = $path", "")
                onResult(requestKey, "FAIL", "", "", "unknown", "")
            }
        })
    }

    /**
     * The raw HTTP code is passed through; the status test only decides whether an error is
     * recorded. On non-success codes the result string is "".
     */
    fun requestOcr(language: String, imageContent: String, onResult: (status: Int, result: String) -> Unit) {
        val call = getOcrService().pelveniaOcr(PelveniaOcr(imageContent, language = language))
        call.enqueue(object : Callback<ResponseBody> {
            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                val responseBody: String = response.body()?.string() ?: ""
                if (response.code() != 200 && response.code() != 201 && response.code() != 204) {
                    val errorData: ErrorData = if (response.errorBody() == null) ErrorData() else parseErrorBody(response.errorBody()!!.string())
                    Logger.log("error = " + errorData.errorMessage + ", " + errorData.errorCode)
                    recordError(null, errorData.errorCode + ", path = pelvenia ocr error", errorData.errorMessage)
                }
                onResult(response.code(), responseBody)
            }

            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                Logger.log("t = " + (t.localizedMessage ?: "unknown error"))
                recordError(t, "error = unknown, path = path = pelvenia ocr error", "")
                // A transport failure reaches the caller as 429, the same code a real 429 response
                // would give.
                onResult(429, "") // http code 를 강제로 실어서 던짐
            }
        })
    }

    /**
     * The file goes in a multipart part named "file". The course code, date and counts are sent as
     * separate text parts built with no media type. The cookie from NidCookieManager is passed
     * explicitly as the first argument.
     */
    fun uploadFile(requestKey: String, courseCode: String, createDate: String, contentType: String, filename: String, fileBytes: ByteArray, requestBy: Int, currentCount: Int, totalCount: Int, onResult: (requestKey: String, status: String, code: String, errorCode: String, errorMessage: String, data: String) -> Unit) {
        val cookie = NidCookieManager.getInstance().getNaverCookie()

        val requestFile = fileBytes.toRequestBody(contentType.toMediaType())
        val body = MultipartBody.Part.createFormData("file", filename, requestFile)

        val call = getService().postSocialStatistic(cookie, courseCode.toRequestBody(), createDate.toRequestBody(), body, currentCount.toString().toRequestBody(), totalCount.toString().toRequestBody())
        call.enqueue(object : Callback<ResponseBody> {
            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                val responseBody: String = response.body()?.string() ?: ""
                val httpCode: String
                if (response.code() == 200 || response.code() == 201 || response.code() == 204) {
                    httpCode = "0"
                    onResult(requestKey, "SUCCESS", response.code().toString(), httpCode, "", responseBody)
                } else {
                    val errorData: ErrorData
                    if (response.errorBody() == null) {
                        errorData = ErrorData()
                    } else {
                        errorData = parseErrorBody(response.errorBody()!!.string())
                    }
                    Logger.log("error = " + errorData.errorMessage + ", " + errorData.errorCode)
                    // Unlike requestApi, the recorded text carries a fixed label instead of the
                    // request path.
                    recordError(null, errorData.errorCode + ", multipartUpload api res code not 200", errorData.errorMessage)
                    onResult(requestKey, "FAIL", response.code().toString(), errorData.errorCode, errorData.errorMessage, responseBody)
                }
            }

            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                Logger.log("t = " + (t.localizedMessage ?: "unknown error"))
                recordError(t, "error = unknown", "multipartUpload api failure")
                onResult(requestKey, "FAIL", "", "", "unknown", "")
            }
        })
    }

    /**
     * All three request flows report through here, tagged "unity", with "[unity]" as the default
     * location.
     */
    fun recordError(t: Throwable? = null, errorCode: String, errorMessage: String, location: String = "[unity]") {
        ErrorReporter.logError(t, errorCode, errorMessage, location, "unity")
    }
}
