/*
 * Builds Retrofit service proxies that parse JSON with Moshi, over OkHttp clients with 10-second
 * connect and read timeouts and a user-agent network interceptor. The reified create overloads
 * build the client and pass it to the Class-based create, and the createXxxApi helpers only choose
 * a base URL. Each call makes a fresh client, so services from separate calls share no connection
 * pool or dispatcher.
 */
package com.navercorp.nid.base.network

import androidx.annotation.Keep
import com.navercorp.nid.base.network.interceptor.LoggingInterceptor
import com.navercorp.nid.base.network.interceptor.UserAgentInterceptor
import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.moshi.MoshiConverterFactory
import java.util.concurrent.TimeUnit
import javax.net.SocketFactory

@Keep
object NidRetrofit {
	const val NID_BASE_URL = "https://nid.naver.com/"
	const val NELO_BASE_URL = "https://nelo2-col.navercorp.com/"
	const val EKYC_BASE_URL = "https://ekyc.naver.com/"
	const val DEV_EKYC_BASE_URL = "https://dev2.ekyc.naver.com/"

	/**
	 * KotlinJsonAdapterFactory lets Moshi map JSON to Kotlin classes by reflection, and Retrofit
	 * returns a proxy that implements the service interface. Retrofit rejects a base URL whose
	 * path has no trailing slash.
	 */
	fun <T> create(service: Class<T>, client: OkHttpClient, baseUrl: String): T {
        return Retrofit.Builder()
            .baseUrl(baseUrl)
            .client(client)
            .addConverterFactory(
                MoshiConverterFactory.create(
                    Moshi.Builder()
                        .add(KotlinJsonAdapterFactory())
                        .build()
                )
            )
            .build()
            .create(service)
    }

	/**
	 * Public inline functions may call only public members, so the Class-based create must stay
	 * public. require throws IllegalArgumentException for an empty or whitespace-only baseUrl.
	 */
	inline fun<reified T> create(baseUrl : String) : T {
		require(!baseUrl.isBlank()) { "baseUrl is must be not null." }
        // As a network interceptor, UserAgentInterceptor runs for each request actually sent,
        // including redirects.
        val client : OkHttpClient = OkHttpClient().newBuilder()
			.connectTimeout(10_000, TimeUnit.MILLISECONDS)
			.readTimeout(10_000, TimeUnit.MILLISECONDS)
			.addNetworkInterceptor(UserAgentInterceptor())
			.addInterceptor(LoggingInterceptor())
			.build()
		return create(T::class.java, client, baseUrl)
	}

	inline fun<reified T> create(interceptorList: List<Interceptor>, baseUrl : String) : T {
		require(!baseUrl.isBlank()) { "baseUrl is must be not null." }

		val clientBuilder : OkHttpClient.Builder = OkHttpClient().newBuilder()
			.connectTimeout(10_000, TimeUnit.MILLISECONDS)
			.readTimeout(10_000, TimeUnit.MILLISECONDS)
			.addNetworkInterceptor(UserAgentInterceptor())
			.addInterceptor(LoggingInterceptor())

		// The caller's interceptors are added after LoggingInterceptor, so they sit inside it in
		// the chain and see each request after it passes the request on.
		for (interceptor in interceptorList) {
			clientBuilder.addInterceptor(interceptor)
		}

		val client : OkHttpClient = clientBuilder.build()
		return create(T::class.java, client, baseUrl)
	}

	inline fun<reified T> create(socketFactory: SocketFactory, baseUrl: String) : T {
		require(!baseUrl.isBlank()) { "baseUrl is must be not null." }

		val builder: OkHttpClient.Builder = OkHttpClient().newBuilder()
			.socketFactory(socketFactory)
			.connectTimeout(10_000, TimeUnit.MILLISECONDS)
			.readTimeout(10_000, TimeUnit.MILLISECONDS)
			.addNetworkInterceptor(UserAgentInterceptor())

		// Only this overload leaves LoggingInterceptor out of release builds; the others always
		// add it.
		if (BuildConfig.BUILD_TYPE != "release") {
			builder.addInterceptor(LoggingInterceptor())
		}
		val client: OkHttpClient = builder.build()
		return create(T::class.java, client, baseUrl)
	}

	inline fun<reified T> createNidApi(): T  {
		return create(NID_BASE_URL)
	}

	inline fun<reified T> createNidApi(interceptorList: List<Interceptor>): T  {
		return create(interceptorList, NID_BASE_URL)
	}

    inline fun<reified T> createNidApi(socketFactory: SocketFactory): T {
        return create(socketFactory, NID_BASE_URL)
    }

	inline fun<reified T> createNeloApi(): T {
		return create(NELO_BASE_URL)
	}

	inline fun<reified T> createEkycApi(): T {
		return create(EKYC_BASE_URL)
	}

	inline fun<reified T> createDevEkycApi(): T {
		return create(DEV_EKYC_BASE_URL)
	}
}
