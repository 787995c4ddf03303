/* Stand-ins for the sign-in SDK's OkHttp interceptors (the SDK is not served here). */
package com.navercorp.nid.base.network.interceptor

import android.util.Log
import com.navercorp.nid.NidAppContext
import com.navercorp.nid.utils.ApplicationUtil
import okhttp3.Interceptor
import okhttp3.Response

/** Logs each request's method, URL and answer code. */
class LoggingInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val response = chain.proceed(request)
        Log.d("NidRetrofit", "${request.method} ${request.url} -> ${response.code}")
        return response
    }
}

/** Sets the sign-in User-Agent. */
class UserAgentInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response =
        chain.proceed(chain.request().newBuilder().header("User-Agent", ApplicationUtil.getUserAgent(NidAppContext.ctx)).build())
}
