package com.navercorp.nid.login.base.network.interceptor

import com.navercorp.nid.login.cookie.NidCookieManager

import okhttp3.Interceptor
import okhttp3.Response

/**
 * NidRequestCookieInterceptor 는 네트워크 api 요청 전 중간에 쿠키를 세팅한다.
 */
internal class NidRequestCookieInterceptor : Interceptor {

    /**
     * Intercept request
     *
     * interceptor 에서 [chain] 을 가로채 쿠키를 추가하고 네트워크 api 요청을 수행한다.
     *
     * @param chain 가로챈 요청 체인
     * @return Response 에 네트워크 api 응답 정보를 담아 반환한다.
     */
    override fun intercept(chain: Interceptor.Chain): Response {
        // The cookie is fetched on every call rather than kept in a field, so each request carries
        // whatever the cookie manager holds at that moment.
        val nidCookie = NidCookieManager.getInstance().getNidCookie(true)
        val request = chain.request().newBuilder().addHeader("Cookie", nidCookie).build()
        return chain.proceed(request)
    }
}
