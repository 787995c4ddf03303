/*
 * Tells the optional callback that a request with this login type and rid is starting; when the
 * callback is null, nothing happens.
 */
package com.navercorp.nid.login.network.repository

import com.navercorp.nid.login.api.LoginType
import com.navercorp.nid.login.api.callback.NaverLoginConnectionCallBack

internal class GetTokenLoginStartCallback(
    private val callback: NaverLoginConnectionCallBack?,
    private val loginType: LoginType,
    private val rid: String
) {
    fun invoke() {
        callback?.onRequestStart(loginType, rid)
    }
}
