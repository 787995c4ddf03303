/*
 * Stand-in for the sign-in SDK's cookie store (the SDK is not served here): the NID session cookies live in
 * Android's CookieManager under the sign-in host, where the app's web views read them too. On a device the
 * school API's domain shares the sign-in domain's session cookies; here it is another domain
 * ([SCHOOL_URL]), so the NID_* session cookies are kept (and dropped) there as well.
 */
package com.navercorp.nid.login.cookie

import android.webkit.CookieManager

class NidCookieManager private constructor() {

    private val store: CookieManager get() = CookieManager.getInstance()

    /** Every cookie of the sign-in host as one Cookie header value ("" when none). */
    val allNidCookie: String get() = getCookie(NID_URL)

    fun getCookie(url: String): String = store.getCookie(url) ?: ""

    /** The cookies of all naver.com hosts (the Cookie header of the school API upload). */
    fun getNaverCookie(): String = getCookie(NAVER_URL)

    /** The NID_* session cookies, plus the NNB browser cookie when [withNnb]. */
    fun getNidCookie(withNnb: Boolean): String =
        cookiePairs().filter { (name, _) -> name.startsWith("NID_") || (withNnb && name == "NNB") }
            .joinToString("; ") { (name, value) -> "$name=$value" }

    /** The Set-Cookie lines of a header map (names in any case). */
    fun getCookieFromHeader(headers: Map<String, List<String>>): List<String> =
        headers.entries.filter { it.key.equals("Set-Cookie", ignoreCase = true) }.flatMap { it.value }

    fun setCookie(url: String, cookies: List<String>?) {
        cookies ?: return
        for (cookie in cookies) {
            store.setCookie(url, cookie)
            if (cookie.trimStart().startsWith("NID_")) store.setCookie(SCHOOL_URL, cookie.replace(DOMAIN, "Domain=$SCHOOL_DOMAIN"))
        }
        store.flush()
    }

    /** Drops the NID_* session cookies (logout). */
    fun removeNidCookie() {
        for ((name, _) in cookiePairs()) {
            if (!name.startsWith("NID_")) continue
            // emptied first (a store that drops expired cookies on arrival keeps the old one), then expired
            for (url in listOf(NID_URL, SCHOOL_URL)) {
                store.setCookie(url, "$name=")
                store.setCookie(url, "$name=; Expires=Thu, 01 Jan 1970 00:00:00 GMT")
            }
        }
        @Suppress("DEPRECATION")
        store.removeExpiredCookie()
        store.flush()
    }

    fun removeAllCookie() {
        store.removeAllCookies(null)
        store.flush()
    }

    private fun cookiePairs(): List<Pair<String, String>> =
        allNidCookie.split(";").map { it.trim() }.filter { it.contains('=') }
            .map { it.substringBefore('=') to it.substringAfter('=') }
            .filter { it.second.isNotEmpty() }

    companion object {
        const val NID_URL = "https://nid.naver.com"
        const val NAVER_URL = "https://.naver.com"
        /** The school API's cookie domain, as the app's SchoolApiClient reads it. */
        private const val SCHOOL_DOMAIN = ".service.example"
        const val SCHOOL_URL = "https://$SCHOOL_DOMAIN"
        private val DOMAIN = Regex("(?i)domain=[^;]*")
        private val shared by lazy { NidCookieManager() }

        @JvmStatic
        fun getInstance(): NidCookieManager = shared
    }
}
