package com.navercorp.nid.login.network.repository

import com.navercorp.nid.login.api.callback.NaverLoginConnectionCallBack

/**
 * Passes null as the first argument; rid is forwarded unchanged.
 */
internal suspend fun LogoutStartCoroutine(callback: NaverLoginConnectionCallBack?, rid: String) = callback?.onRequestStart(null, rid)
