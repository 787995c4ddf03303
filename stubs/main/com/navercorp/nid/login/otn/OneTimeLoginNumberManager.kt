/*
 * Stand-in for the sign-in SDK's one-time number source (the SDK is not served here): asks the login
 * server through the app's NidRepository.otnNumber (8 digits, blocking; call off the main thread)
 * and keeps the number until it expires.
 */
package com.navercorp.nid.login.otn

import android.app.Activity
import android.content.Context
import com.navercorp.nid.login.api.model.ResponseData
import com.navercorp.nid.login.network.repository.NidRepository

class OneTimeLoginNumberManager {
    enum class OneTimeNumberResponseStat { SUCCESS, ERROR, TIMESTAMP_EXPIRE, WRONG_AUTH, NEEDLOGIN }

    fun loadOneTimeLoginNumber(activity: Activity, cookie: String, fullId: String?, effectiveId: String?): OneTimeLoginNumber? {
        kept?.takeIf { !it.isNotValid && it.id == fullId }?.let { return it }
        val data = NidRepository.otnNumber(activity.applicationContext, 8, true, null) ?: return null
        if (data.mStat != ResponseData.ResponseDataStat.SUCCESS) return null
        val status = when (data.getValue("code")) {
            "SUCCESS" -> OneTimeNumberResponseStat.SUCCESS
            "NEEDLOGIN" -> OneTimeNumberResponseStat.NEEDLOGIN
            "WRONG_AUTH" -> OneTimeNumberResponseStat.WRONG_AUTH
            "TIMESTAMP_EXPIRE" -> OneTimeNumberResponseStat.TIMESTAMP_EXPIRE
            else -> OneTimeNumberResponseStat.ERROR
        }
        val seconds = data.getValue("expire")?.toIntOrNull() ?: 0
        return OneTimeLoginNumber(data.getValue("number"), data.getValue("id") ?: fullId, status,
            System.currentTimeMillis() + seconds * 1000L).also { if (status == OneTimeNumberResponseStat.SUCCESS) kept = it }
    }

    fun removeOneTimeLoginNumber(ctx: Context) {
        kept = null
    }

    companion object {
        @Volatile private var kept: OneTimeLoginNumber? = null
    }
}
