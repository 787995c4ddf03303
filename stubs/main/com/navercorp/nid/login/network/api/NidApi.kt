/*
 * Stand-in for the sign-in SDK's legacy login-server client (the SDK is not served here): Retrofit over the
 * absolute https://nid.naver.com/... URLs NidRepository builds. The second group of methods are the same
 * requests under the names the unused copies in network/repository call, with the parameter names they use.
 */
package com.navercorp.nid.login.network.api

import com.navercorp.nid.login.LoginDefine
import com.navercorp.nid.login.network.model.CheckConfidentIdDto
import com.navercorp.nid.login.referrer.NidLoginEntryPoint
import okhttp3.OkHttpClient
import okhttp3.ResponseBody
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Query
import retrofit2.http.Url
import java.util.concurrent.TimeUnit

interface NidApi {
    @GET
    suspend fun requestLogin(
        @Url url: String,
        @Header("User-Agent") userAgent: String,
        @Header("Cookie") cookie: String,
        @Header("X-LOGIN-ENTRYPOINT") entryPoint: NidLoginEntryPoint = NidLoginEntryPoint.DEFAULT
    ): Response<ResponseBody>

    @GET
    suspend fun requestOAuth(@Url url: String, @Header("User-Agent") userAgent: String, @Header("Cookie") cookie: String): Response<ResponseBody>

    @GET
    suspend fun requestLogout(@Url url: String, @Header("User-Agent") userAgent: String, @Header("Cookie") cookie: String?): Response<ResponseBody>

    @GET("login/ext/refreshCookie")
    suspend fun requestRefreshCookie(
        @Header("User-Agent") userAgent: String,
        @Header("Cookie") cookie: String,
        @Query("last_refresh") lastRefreshTime: Long,
        @Query("now") nowTimeSec: Long,
        @Query("adid") adid: String?,
        @Query("reason") refreshReason: String,
        @Query("device_id") deviceId: String?
    ): Response<ResponseBody>

    @GET("login/ext/getSecretIDList")
    suspend fun requestCheckConfidentId(
        @Header("User-Agent") userAgent: String,
        @Header("Cookie") cookie: String,
        @Query("idlist") idList: String
    ): Response<CheckConfidentIdDto>

    // The same requests as named by the copies in network/repository (nothing in the app calls them).
    @GET
    suspend fun login(@Url url: String, @Header("User-Agent") userAgent: String, @Header("Cookie") cookie: String, @Header("X-LOGIN-ENTRYPOINT") entryPoint: String): Response<ResponseBody>

    @GET
    suspend fun auth2nd(@Url url: String, @Header("User-Agent") userAgent: String, @Header("Cookie") cookie: String): Response<ResponseBody>

    @GET("login/ext/getSecretIDList")
    suspend fun checkConfidentId(@Header("User-Agent") userAgent: String, @Header("Cookie") cookie: String, @Query("idlist") idList: String): Response<CheckConfidentIdDto>

    @GET
    suspend fun logout(@Url url: String, @Header("User-Agent") userAgent: String, @Header("Cookie") cookie: String): Response<ResponseBody>

    @GET
    suspend fun otnNumber(@Url url: String?, @Header("User-Agent") userAgent: String?, @Header("Cookie") cookie: String?): Response<ResponseBody>

    @GET
    suspend fun deleteToken(@Url url: String, @Header("User-Agent") userAgent: String, @Header("Cookie") cookie: String): Response<ResponseBody>

    @GET
    suspend fun getTokenLogin(@Url url: String, @Header("User-Agent") userAgent: String, @Header("Cookie") cookie: String, @Header("X-LOGIN-ENTRYPOINT") entryPoint: String): Response<ResponseBody>

    @GET
    suspend fun loginByToken(@Url url: String, @Header("User-Agent") userAgent: String, @Header("Cookie") cookie: String, @Header("X-LOGIN-ENTRYPOINT") refererPath: String): Response<ResponseBody>

    @GET
    suspend fun loginBySnsToken(@Url url: String, @Header("User-Agent") userAgent: String, @Header("Cookie") cookie: String, @Header("X-LOGIN-ENTRYPOINT") refererPath: String): Response<ResponseBody>

    @GET("login/ext/refreshCookie")
    suspend fun refreshCookie(
        @Header("User-Agent") userAgent: String,
        @Header("Cookie") cookie: String,
        @Query("last_refresh") lastRefreshTime: String,
        @Query("now") nowTimeSec: String,
        @Query("adid") adid: String?,
        @Query("reason") refreshReason: String,
        @Query("device_id") deviceId: String?,
        @Query("response_type") responseType: String = "xml",
        @Query("svc") serviceCode: String = LoginDefine.SVC
    ): Response<ResponseBody>

    companion object {
        private val shared: NidApi by lazy { create() }

        fun getInstance(): NidApi = shared

        fun create(): NidApi = create(LoginDefine.TIMEOUT)

        /** [timeout]: connect and read timeout in milliseconds. */
        fun create(timeout: Int): NidApi {
            val client = OkHttpClient.Builder()
                .connectTimeout(timeout.toLong(), TimeUnit.MILLISECONDS)
                .readTimeout(timeout.toLong(), TimeUnit.MILLISECONDS)
                .build()
            return Retrofit.Builder().baseUrl("https://nid.naver.com/").client(client)
                .addConverterFactory(GsonConverterFactory.create()).build().create(NidApi::class.java)
        }
    }
}
