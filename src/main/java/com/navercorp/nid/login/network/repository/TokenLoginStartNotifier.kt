package com.navercorp.nid.login.network.repository

import com.navercorp.nid.login.api.LoginType
import com.navercorp.nid.login.api.callback.NaverLoginConnectionCallBack

internal fun tokenLoginStartNotifier(
    callback: NaverLoginConnectionCallBack?,
    loginType: LoginType,
    token: String
) {
    // Unlike the SNS start notice, this passes the caller's token.
    callback?.onRequestStart(loginType, token)
}
