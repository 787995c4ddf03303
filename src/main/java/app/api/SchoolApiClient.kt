package app.api

import android.content.Context
import android.util.Log
import android.webkit.CookieManager
import app.localdata.AppUtils
import app.localdata.ErrorReporter
import app.localdata.PopUpNoticeDialog
import app.log.Logger
import com.google.gson.m_2
import com.google.gson.o_2
import com.navercorp.nid.login.NidLoginManager
import com.navercorp.nid.login.cookie.NidCookieManager
import com.galredor.edu4k.R
import com.galredor.edu4k.common.JuniverSchoolPref
import com.galredor.edu4k.keep.PelveniaOcr
import com.galredor.edu4k.keep.ErrorData
import kd.b_2
import kd.d_2
import kd.t_2
import kd.u_2
import org.json.JSONObject
import tc.c0_2
import tc.d0_2
import tc.e0_2
import tc.v_2
import tc.w_2
import tc.x_2
import tc.y_2
import tc.z_2
import java.util.concurrent.TimeUnit

object SchoolApiClient {

    enum class Language(val code: String) {
        KO("ko"),
        EN("en"),
        ZH_CN("zh-CN"),
        ZH_TW("zh-TW"),
        EX_MX("es-MX"),
        PT_BR("pt-BR")
    }

    private val service: SchoolApi by lazy {
        createApiService()
    }

    private val devService: SchoolApi by lazy {
        createApiService("https://dev1-m.school.example")
    }

    /**
     * The host is chosen on first use only. A later change to serverType does not switch it.
     */
    private val ocrServiceLazy: SchoolApi by lazy {
        // Any value other than "real", including an unset one, selects the dev OCR host.
        val host = if (JuniverSchoolPref.serverType != "real") {
            "http://api.ocr-dev.service.example/"
        } else {
            "https://apis.service.example/school/pelvenia-ocr/"
        }
        createApiService(host)
    }

    fun getUserAgent(): String {
        return "Edu4k Test"
    }

    /**
     * serverType is read on every request, so a change takes effect on the next call. The OCR
     * host, by contrast, is fixed once.
     */
    private fun hostRewriteInterceptor(): w_2 = w_2 { chain ->
        val originalHttpUrl = chain.e().j()
        var finalUrl = originalHttpUrl.k().c()
        // outside release builds the host follows the configured server type
        AppUtils.runIfNotRelease {
            // "real" and any unknown value both map to the production host.
            val serviceUrl = when (JuniverSchoolPref.serverType) {
                "dev" -> "dev.apis.service.example"
                "stg" -> "stg.apis.service.example"
                else -> "apis.service.example"
            }
            finalUrl = originalHttpUrl.k().g(serviceUrl).c()
        }
        return@w_2 proceedWithCookie(chain, finalUrl)
    }

    private fun defaultInterceptor(): w_2 = w_2 { chain ->
        return@w_2 proceedWithCookie(chain, chain.e().j().k().c(), false)
    }

    private fun proceedWithCookie(chain: w_2.a_2, finalUrl: v_2, checkNidCookie: Boolean = true): d0_2 {
        val originalRequest = chain.e()
        // If conversion throws, the original request goes out unchanged: no rewritten host, no
        // cookie and no User-Agent.
        val url = try {
            UrlConverter.convert(finalUrl.toString())
        } catch (t: Throwable) {
            Logger.log(Log.getStackTraceString(t))
            return chain.b(originalRequest)
        }
        val request = originalRequest
            .h()
            .h(url)
            .apply {
                // The two school cookies are written into the process-wide CookieManager before it
                // is read back. The header therefore carries them plus anything else stored for
                // that domain. It is added only when logged in and checkNidCookie is true.
                if (NidLoginManager.isLoggedIn() && checkNidCookie) {
                    CookieManager.getInstance().setCookie("https://.service.example", "school-version=1.15.4.1")
                    CookieManager.getInstance().setCookie("https://.service.example", "school-lang=" + Language.KO.code)
                    val cookies = CookieManager.getInstance().getCookie("https://.service.example")
                    a("Cookie", cookies)
                }
                // This header is set on every request that reaches this point, with or without the
                // cookie.
                a("User-Agent", getUserAgent())
            }
            .b()
        return chain.b(request)
    }

    private fun buildHttpClient(host: String): z_2.a_2 {
        val interceptor = gd.a_2()
        interceptor.b(gd.a_2.a_3.BODY)
        return z_2.a_2().apply {
            // Only hosts containing apis.service.example get a host interceptor. The production
            // OCR host uses defaultInterceptor, which skips the host rewrite and the cookie but
            // still sets User-Agent.
            if (host.contains("apis.service.example")) {
                a(
                    if (host.startsWith("https://apis.service.example/school/pelvenia-ocr/")) defaultInterceptor()
                    else hostRewriteInterceptor()
                )
            }
            AppUtils.runIfNotRelease {
                a(interceptor)
            }
            J(20L, TimeUnit.SECONDS)
            L(20L, TimeUnit.SECONDS)
        }
    }

    private fun createApiService(host: String = "https://apis.service.example/school/webi-hmac/"): SchoolApi {
        val okHttpClient = buildHttpClient(host).c()

        val retrofit = u_2.b_2()
            .a(ld.a_2.f())
            .b(host)
            .f(okHttpClient)
            .d()
        return retrofit.b(SchoolApi::class.java)
    }

    fun getService(): SchoolApi {
        return service
    }

    private fun getOcrService(): SchoolApi {
        return ocrServiceLazy
    }

    fun parseErrorBody(errorBody: String): ErrorData {
        val errorData = ErrorData()
        // getString throws on a missing key, so each group of fields is read in its own try. A
        // body with only errorCode and errorMessage still fills those two. Fields read before the
        // missing key keep their values.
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

    private fun getBody(path: String, body: String?): m_2? {
        // getBody returns null only when body is null, which is why body!! in the POST branch
        // cannot fail.
        val bodyArray: m_2? = if (body == null) {
            null
        } else if (path.contains("courseWork")) {
            m_2()
        } else {
            o_2.c(body).o()
        }

        return bodyArray
    }

    private fun dispatchRequest(path: String, requestMethod: String, body: String?, contentType: String): b_2<e0_2>? {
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
            // An m_2 with size 0 is sent as the original string rather than as the parsed value.
            if (bodyArray.size() <= 0) {
                return api.postRaw(contentType, path, body!!)
            } else return api.postWithBody(contentType, path, bodyArray)
        } else if (requestMethod == "DELETE") {
            val api = getService()
            if (bodyArray == null) return api.delete(contentType, path)
            return api.deleteWithBody(contentType, path, bodyArray)
        } else {
            // An unrecognised method yields null. requestApi then reports FAIL with "unknown" and
            // sends nothing.
            return null
        }
    }

    fun requestApi(context: Context?, requestKey: String, path: String, requestMethod: String, body: String?, contentType: String, onResult: (requestKey: String, status: String, code: String, errorCode: String, errorMessage: String, data: String) -> Unit) {
        val call = dispatchRequest(path, requestMethod, body, contentType)
        if (call == null) {
            onResult(requestKey, "FAIL", "", "", "unknown", "")
            ErrorReporter.logError(null, "apiResponse error", "method = $requestMethod", "requestApi")
            return
        }

        call.p(object : d_2<e0_2> {
            override fun a(call: b_2<e0_2>, response: t_2<e0_2>) {
                val responseBody: String = response.a()?.o() ?: ""
                val httpCode: String
                // Only 200, 201 and 204 count as success. Success reports errorCode "0" and an
                // empty message.
                if (response.b() == 200 || response.b() == 201 || response.b() == 204) {
                    httpCode = "0"
                    onResult(requestKey, "SUCCESS", response.b().toString(), httpCode, "", responseBody)
                } else {
                    val errorData: ErrorData
                    // Without an error body, the default ErrorData fields reach the callback.
                    if (response.d() == null) {
                        errorData = ErrorData()
                    } else {
                        errorData = parseErrorBody(response.d()!!.o())
                    }
                    Logger.log("error = " + errorData.errorMessage + ", " + errorData.errorCode)

                    context?.let {
                        // Error code "025" also shows a notice dialog, and only when a context was
                        // given. The failure is still recorded and reported below.
                        if (errorData.errorCode == "025") {
                            val dialog = PopUpNoticeDialog(null, PopUpNoticeDialog.DialogType.NORMAL, it).apply {
                                setMessage(it.getString(R.string.message_time_error))
                                setSecondButton(it.getString(R.string.confirm)) {
                                }
                            }
                            dialog.show()
                        }
                    }

                    recordError(null, errorData.errorCode + ", path = $path", errorData.errorMessage)
                    onResult(requestKey, "FAIL", response.b().toString(), errorData.errorCode, errorData.errorMessage, responseBody)
                }
            }

            // Transport failures report FAIL with an empty code and "unknown" as the message.
            override fun b(call: b_2<e0_2>, t: Throwable) {
                Logger.log("t = " + (t.localizedMessage ?: "unknown error"))
                recordError(t, "error = unknown, path = $path", "")
                onResult(requestKey, "FAIL", "", "", "unknown", "")
            }
        })
    }

    fun requestOcr(language: String, imageContent: String, onResult: (status: Int, result: String) -> Unit) {
        val call = getOcrService().pelveniaOcr(PelveniaOcr(imageContent, language = language))
        call.p(object : d_2<e0_2> {
            override fun a(call: b_2<e0_2>, response: t_2<e0_2>) {
                val responseBody: String = response.a()?.o() ?: ""
                // Statuses outside 200, 201 and 204 are only logged and recorded here. The caller
                // still gets the real status below.
                if (response.b() != 200 && response.b() != 201 && response.b() != 204) {
                    val errorData: ErrorData = if (response.d() == null) ErrorData() else parseErrorBody(response.d()!!.o())
                    Logger.log("error = " + errorData.errorMessage + ", " + errorData.errorCode)
                    recordError(null, errorData.errorCode + ", path = pelvenia ocr error", errorData.errorMessage)
                }
                // responseBody is "" when absent, so callers must use the status to tell success
                // from failure.
                onResult(response.b(), responseBody)
            }

            override fun b(call: b_2<e0_2>, t: Throwable) {
                Logger.log("t = " + (t.localizedMessage ?: "unknown error"))
                recordError(t, "error = unknown, path = path = pelvenia ocr error", "")
                onResult(429, "") // http code 를 강제로 실어서 던짐
            }
        })
    }

    fun uploadFile(requestKey: String, courseCode: String, createDate: String, contentType: String, filename: String, fileBytes: ByteArray, requestBy: Int, currentCount: Int, totalCount: Int, onResult: (requestKey: String, status: String, code: String, errorCode: String, errorMessage: String, data: String) -> Unit) {
        val cookie = NidCookieManager.getInstance().getNaverCookie()

        val requestFile = c0_2.h(fileBytes, x_2.a(contentType))
        val body = y_2.c_2.b("file", filename, requestFile)

        // The counts are sent as text parts, for example currentCount 3 becomes "3".
        val call = getService().postSocialStatistic(cookie, c0_2.f(courseCode), c0_2.f(createDate), body, c0_2.f(currentCount.toString()), c0_2.f(totalCount.toString()))
        call.p(object : d_2<e0_2> {
            override fun a(call: b_2<e0_2>, response: t_2<e0_2>) {
                val responseBody: String = response.a()?.o() ?: ""
                val httpCode: String
                if (response.b() == 200 || response.b() == 201 || response.b() == 204) {
                    httpCode = "0"
                    onResult(requestKey, "SUCCESS", response.b().toString(), httpCode, "", responseBody)
                } else {
                    val errorData: ErrorData
                    if (response.d() == null) {
                        errorData = ErrorData()
                    } else {
                        errorData = parseErrorBody(response.d()!!.o())
                    }
                    Logger.log("error = " + errorData.errorMessage + ", " + errorData.errorCode)
                    recordError(null, errorData.errorCode + ", multipartUpload api res code not 200", errorData.errorMessage)
                    onResult(requestKey, "FAIL", response.b().toString(), errorData.errorCode, errorData.errorMessage, responseBody)
                }
            }

            override fun b(call: b_2<e0_2>, t: Throwable) {
                Logger.log("t = " + (t.localizedMessage ?: "unknown error"))
                recordError(t, "error = unknown", "multipartUpload api failure")
                onResult(requestKey, "FAIL", "", "", "unknown", "")
            }
        })
    }

    /**
     * Every record is tagged "unity". The location defaults to "[unity]" when none is given.
     */
    fun recordError(t: Throwable? = null, errorCode: String, errorMessage: String, location: String = "[unity]") {
        ErrorReporter.logError(t, errorCode, errorMessage, location, "unity")
    }
}
