/*
 * Deletes a token over the network and records the outcome in the given LoginResult. The request
 * runs on IO inside runCatching. When companion.type is XML, the response text and headers are
 * stored as ResponseData; otherwise the JSON is parsed into DeleteTokenDto and both of its parts
 * go to setLoginResultData. A caught failure goes to companion.errorHandling.
 */
package com.navercorp.nid.login.network.repository

import android.content.Context
import com.google.gson.Gson
import com.navercorp.nid.login.api.model.LoginResult
import com.navercorp.nid.login.api.model.ResponseData
import com.navercorp.nid.login.network.api.NidApi
import com.navercorp.nid.login.network.model.DeleteTokenDto
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun DeleteTokenCoroutine(api: NidApi, url: String, userAgent: String, cookie: String, companion: NidRepository.Companion, loginResult: LoginResult, context: Context, rid: String) =
    runCatching {
        withContext(Dispatchers.IO) {
            DeleteTokenApiCoroutine(api, url, userAgent, cookie)
        }
    }.onSuccess { response ->
        if (companion.type == Type.XML) {
            // falls back to the error body when there is no body
            val responseBody = if (response.body() != null) response.body()?.string() else response.errorBody()?.string()
            loginResult.setResponseData(
                ResponseData().apply {
                    setContent(responseBody, response.headers().toMultimap())
                },
            )
        } else {
            val gson = Gson()
            val responseBody = if (response.body() != null) response.body()?.string() else response.errorBody()?.string()
            gson.fromJson(responseBody, DeleteTokenDto::class.java).let {
                loginResult.setLoginResultData(it.loginInfo)
                loginResult.setLoginResultData(it.additionalUserInfo)
            }
        }
    }.onFailure { exception ->
        companion.errorHandling(loginResult, exception)
    }.also {
        // Because this sits in also, logout cleanup runs after both the success and the failure
        // path, and the function still returns the Result.
        loginResult.processAfterLogout(context, false, false, rid, null)
    }
