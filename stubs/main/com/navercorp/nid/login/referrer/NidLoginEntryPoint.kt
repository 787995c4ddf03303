/* Stand-in for the sign-in SDK's entry points (the SDK is not served here): sent as X-LOGIN-ENTRYPOINT. */
package com.navercorp.nid.login.referrer

enum class NidLoginEntryPoint(private val value: String) {
    DEFAULT("default"), LOGIN_VIEW("login_view"), SSO("sso"), SIMPLE_LOGIN("simple_login"), ONE_TIME_NUMBER("one_time_number");

    fun value(): String = value

    /** Retrofit writes a header value with toString(). */
    override fun toString(): String = value
}
