package com.navercorp.nid.login.network.repository

import com.navercorp.nid.login.api.LoginType
import com.navercorp.nid.login.api.callback.NaverLoginConnectionCallBack

internal fun snsLoginStartNotifier(
    callback: NaverLoginConnectionCallBack?,
    loginType: LoginType
) {
    // An empty string is passed where the token login passes its id.
    callback?.onRequestStart(loginType, "")
}
