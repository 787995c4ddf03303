package com.navercorp.nid.login.network.repository

import com.navercorp.nid.login.api.LoginType
import com.navercorp.nid.login.api.callback.NaverLoginConnectionCallBack

internal fun tokenLoginStartNotifier(
    callback: NaverLoginConnectionCallBack?,
    loginType: LoginType,
    rid: String
) {
    // Unlike the SNS start notice, this passes the caller's id.
    callback?.onRequestStart(loginType, rid)
}
