/*
 * Stand-in for the sign-in SDK's entry object (the SDK is not served here): the receiver of the state
 * receiver functions (login/ext) and the theme the SDK screens use. The app's Application calls
 * NidAppContext.init itself.
 */
package com.navercorp.nid.login

import com.navercorp.nid.login.domain.vo.NidThemeMode

object NaverLoginSdk {
    @JvmStatic
    fun getThemeMode(): NidThemeMode = NidThemeMode.DEFAULT
}
