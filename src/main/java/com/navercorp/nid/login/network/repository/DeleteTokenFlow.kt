/*
 * One token deletion as a suspend call, moving between dispatchers: Main for the start callback,
 * IO for the request, the caller's dispatcher for parsing, and Main again for the logout callback.
 * The LoginResult passed in is shared state: parsing or companion.errorHandling fills it in place,
 * and DeleteTokenLogoutCallback reads it at the end. Each invoke sends one request.
 */
package com.navercorp.nid.login.network.repository

import android.content.Context
import com.google.gson.Gson
import com.navercorp.nid.login.api.callback.NaverLoginConnectionCallBack
import com.navercorp.nid.login.api.model.LoginResult
import com.navercorp.nid.login.api.model.ResponseData
import com.navercorp.nid.login.network.api.NidApi
import com.navercorp.nid.login.network.model.DeleteTokenDto
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Deletes a token in order: logout-start callback, delete request, parse into result, then logout
 * callback on the main thread.
 */
internal class DeleteTokenFlow(
    private val callback: NaverLoginConnectionCallBack?,
    private val rid: String,
    private val api: NidApi,
    private val url: String,
    private val userAgent: String,
    private val cookie: String,
    private val companion: NidRepository.Companion,
    private val result: LoginResult,
    private val context: Context
) {

    /**
     * Lets a caller run the flow as flow(); it returns only after the final callback has run.
     */
    suspend operator fun invoke() {
        // The start callback runs on Main before any network work, so listeners get the start
        // before the result.
        withContext(Dispatchers.Main) {
            LogoutStartCoroutine(callback, rid)
        }

        // 네트워크 작업 수행
        val response = runCatching {
            // runCatching keeps a network failure from skipping the final callback; failures go to
            // errorHandling instead.
            withContext(Dispatchers.IO) {
                DeleteTokenRequestCoroutine(
                    api,
                    url,
                    userAgent,
                    cookie
                )
            }
        }
        response.onSuccess {
            // Falls back to errorBody, so a non-2xx reply is parsed into result too.
            val body = it.body() ?: it.errorBody()
            // string() reads the body through once, so nothing else may consume it; content is
            // null when neither body exists.
            val content = body?.string()
            // companion.type chooses the parser: XML keeps the raw content plus the headers as a
            // name-to-values map, and anything else goes through Gson into DeleteTokenDto.
            if (companion.type == Type.XML) {
                result.responseData = ResponseData().apply {
                    setContent(content, it.headers().toMultimap())
                }
            } else {
                val dto = Gson().fromJson(content, DeleteTokenDto::class.java)
                // Both DTO parts are merged into the one result, loginInfo first and
                // additionalUserInfo after it.
                result.setLoginResultData(dto.loginInfo)
                result.setLoginResultData(dto.additionalUserInfo)
            }
        }
        response.onFailure {
            // runCatching catches every Throwable, so errorHandling receives whatever the request
            // threw.
            companion.errorHandling(result, it)
        }
        // Runs whether the request succeeded or failed, after result is filled.
        withContext(Dispatchers.Main) {
            DeleteTokenLogoutCallback(
                result,
                context,
                rid,
                callback
            ).invoke()
        }
    }
}
