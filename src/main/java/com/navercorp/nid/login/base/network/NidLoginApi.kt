package com.navercorp.nid.login.base.network

import com.navercorp.nid.login.data.remote.dto.ConfidentIdList
import com.navercorp.nid.login.data.remote.dto.DeleteToken
import com.navercorp.nid.login.data.remote.dto.LoginResult
import com.navercorp.nid.login.data.remote.dto.LogoutResult

import retrofit2.Response

import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Headers
import retrofit2.http.Query
import retrofit2.http.QueryMap

/**
 * Remote api service interface for Nid Login.
 */
interface NidLoginApi {

    /**
     * getLoginResult 는 해당 경로에 쿼리 스트링 파라미터를 담아 요청을 수행한다.
     *
     * @param parameters 쿼리 스트링 파라미터
     * @return [LoginResult] 를 담은 Response
     */
    @Headers("Content-Type: application/json")
    @GET("/nidlogin.login")
    suspend fun getLoginResult(@QueryMap parameters: Map<String, String>): Response<LoginResult>

    /**
     * getLoginResultAndToken 는 해당 경로에 쿼리 스트링 파라미터를 담아 요청을 수행한다.
     *
     * @param entryPoint 로그인 진입점 헤더 값
     * @param parameters 쿼리 스트링 파라미터
     * @return [LoginResult] 를 담은 Response
     */
    @Headers("Content-Type: application/json")
    @GET("/naver.oauth")
    suspend fun getLoginResultAndToken(
        @Header("X-LOGIN-ENTRYPOINT") entryPoint: String,
        @QueryMap parameters: Map<String, String>
    ): Response<LoginResult>

    /**
     * getLogoutResult 는 해당 경로에 쿠키와 쿼리 스트링 파라미터를 담아 요청을 수행한다.
     *
     * @param cookie 쿠키 파라미터
     * @param parameters 쿼리 스트링 파라미터
     * @return [LogoutResult] 를 담은 Response
     */
    @Headers("Content-Type: application/json")
    @GET("/nidlogin.logout")
    suspend fun getLogoutResult(
        @Header("Cookie") cookie: String,
        @QueryMap parameters: Map<String, String>
    ): Response<LogoutResult>

    /**
     * checkConfidentId 는 해당 경로에 쿼리 스트링 파라미터를 담아 요청을 수행한다.
     *
     * @param idList id 목록
     * @return [ConfidentIdList] 를 담은 Response
     */
    @GET("/login/ext/getSecretIDList")
    suspend fun checkConfidentId(@Query("idlist") idList: String): Response<ConfidentIdList>

    /**
     * deleteToken 는 해당 경로에 쿼리 스트링 파라미터를 담아 요청을 수행한다.
     *
     * @param parameters 쿼리 스트링 파라미터
     * @return [DeleteToken] 을 담은 Response
     */
    @Headers("Content-Type: application/json")
    @GET("/naver.oauth")
    suspend fun deleteToken(@QueryMap parameters: Map<String, String>): Response<DeleteToken>
}
