/*
 * Runs one SNS token login as three steps in order: the start notice on the main dispatcher, the
 * HTTP call on the IO dispatcher, then result handling on main. Each withContext finishes before
 * the next starts, so onRequestStart always comes before the request and onResult only after it
 * returns.
 */
package com.navercorp.nid.login.network.repository

import android.content.Context
import com.navercorp.nid.login.api.LoginType
import com.navercorp.nid.login.api.callback.NaverLoginConnectionCallBack
import com.navercorp.nid.login.api.model.LoginResult
import com.navercorp.nid.login.network.api.NidApi
import com.navercorp.nid.login.referrer.NidLoginEntryPoint
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** SNS 토큰 기반 로그인 플로우 전체를 실행하는 함수 */
internal suspend fun snsTokenLoginFlow(
    callback: NaverLoginConnectionCallBack?,
    loginType: LoginType,
    api: NidApi,
    url: String,
    userAgent: String,
    cookie: String,
    entryPoint: NidLoginEntryPoint,
    companion: NidRepository.Companion,
    loginResult: LoginResult,
    context: Context
) {
    // 1) 로그인 시작 알림 (메인 스레드)
    withContext(Dispatchers.Main) {
        // Passes an empty id.
        snsLoginStartNotifier(callback, loginType)
    }

    // 2) 백그라운드에서 네트워크 호출
    val response = withContext(Dispatchers.IO) {
        // Only the request runs here; the handler reads the body string later, on main.
        snsTokenLoginFlowCall(api, url, userAgent, cookie, entryPoint)
    }

    // 3) 결과 처리 및 콜백 (다시 메인 스레드)
    withContext(Dispatchers.Main) {
        // Gets the raw Response and ends with onResult.
        snsLoginResultHandler(
            companion,
            response,
            loginResult,
            context,
            loginType,
            callback
        )
    }
}
