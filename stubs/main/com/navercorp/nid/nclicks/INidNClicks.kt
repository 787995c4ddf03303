/* Stand-in for the sign-in SDK's click-statistics interface (the SDK is not served here); the app sets none. */
package com.navercorp.nid.nclicks

interface INidNClicks {
    fun send(serviceCode: String): Boolean
    fun send(serviceCode: String, rank: Int): Boolean
    fun send(serviceCode: String, tag: String): Boolean
    fun sendWithParam(serviceCode: String, parameter: String): Boolean
    fun sendWithTheme(serviceCode: String, themeId: String, themeType: String): Boolean
    fun sendWithParamAndUrl(serviceCode: String, parameter: String, url: String): Boolean
}
