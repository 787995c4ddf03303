package com.navercorp.nid.login.base.network.interceptor

import com.navercorp.nid.login.cookie.NidCookieManager

import okhttp3.Interceptor
import okhttp3.Response

/**
 * NidResponseCookieInterceptor 는 네트워크 api 요청 처리 후 중간에 쿠키를 등록하고 네트워크 api 응답을 수행한다.
 */
internal class NidResponseCookieInterceptor : Interceptor {

    /**
     * Intercept response
     *
     * interceptor 에서 [chain] 을 가로채 네트워크 요청 처리 후 쿠키를 등록한다.
     *
     * @param chain 가로챈 요청 체인
     * @return Response 이 반환된다.
     */
    override fun intercept(chain: Interceptor.Chain): Response {
        //parse cookie, save cookie
        val request = chain.request()
        // The request has to be sent first, because the cookies to save come from the headers of
        // the returned response.
        val response: Response = chain.proceed(request)

        val cookieFromHeader = NidCookieManager.getInstance().getCookieFromHeader(response.headers.toMultimap())
        // Cookies are stored under the full request URL, including its query string.
        NidCookieManager.getInstance().setCookie(request.url.toString(), cookieFromHeader)

        return response
    }
}
