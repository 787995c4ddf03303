package com.navercorp.nid.login.network.repository

import com.navercorp.nid.login.api.callback.NaverLoginConnectionCallBack

/**
 * Passes null as the first argument; reserved is forwarded unchanged.
 */
internal suspend fun LogoutStartCoroutine(callback: NaverLoginConnectionCallBack?, reserved: String) = callback?.onRequestStart(null, reserved)
