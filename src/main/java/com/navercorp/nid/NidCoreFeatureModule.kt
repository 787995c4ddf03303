/*
 * Builds a NeloRepository from a local source that gets the login info service and a remote source
 * backed by a Retrofit API. init should run before provideNeloRepository, or the local source
 * receives null. Each provide call builds a fresh OkHttp client, API and repository.
 */
package com.navercorp.nid

import androidx.annotation.Keep
import com.navercorp.nid.base.network.NidRetrofit
import com.navercorp.nid.base.network.interceptor.LoggingInterceptor
import com.navercorp.nid.base.network.interceptor.UserAgentInterceptor
import com.navercorp.nid.nelo.base.LoginInfoService
import com.navercorp.nid.nelo.base.network.NeloApi
import com.navercorp.nid.nelo.data.local.NeloLocalDataSource
import com.navercorp.nid.nelo.data.remote.NeloRemoteDataSource
import com.navercorp.nid.nelo.data.repository.NeloRepositoryImpl
import com.navercorp.nid.nelo.domain.repository.NeloRepository
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient

@Keep
object NidCoreFeatureModule {

    private var loginInfoService: LoginInfoService? = null

    /**
     * NeloRepository 에서 필요로 하는 의존성을 주입합니다.
     * [loginInfoService]는 [LoginInfoService]를 구현한 객체여야 합니다.
     */
    fun init(loginInfoService: LoginInfoService) {
        this.loginInfoService = loginInfoService
    }

    fun provideNeloRepository(): NeloRepository {
        // 로컬 저장소
        val neloLocalDataSource = NeloLocalDataSource(loginInfoService)

        // 원격 저장소
        val baseUrl = "https://log-collector.example/"
        // baseUrl is a fixed non-blank literal, so this check passes unless that literal is
        // changed.
        require(baseUrl.isNotBlank()) { "baseUrl is must be not null." }
        // Both timeouts are 10000 ms, that is 10 seconds. UserAgentInterceptor is a network
        // interceptor, so it sees each request as it is sent. LoggingInterceptor is an application
        // interceptor and runs once per call.
        val neloApi = NidRetrofit.create(
            NeloApi::class.java,
            OkHttpClient().newBuilder()
                .connectTimeout(10000L, TimeUnit.MILLISECONDS)
                .readTimeout(10000L, TimeUnit.MILLISECONDS)
                .addNetworkInterceptor(UserAgentInterceptor())
                .addInterceptor(LoggingInterceptor())
                .build(),
            baseUrl
        )
        val neloRemoteDataSource = NeloRemoteDataSource(neloApi)
        return NeloRepositoryImpl(neloLocalDataSource, neloRemoteDataSource)
    }
}
