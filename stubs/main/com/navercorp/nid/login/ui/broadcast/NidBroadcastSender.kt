/*
 * Stand-in for the sign-in SDK's state broadcasts (the SDK is not served here): the four local broadcasts
 * com.nhn.android.nid.{login,logout}.{started,finished} that the app and NaverLoginSdk.registerReceiver read.
 * Extras: "id" (effective id), "result" (login success), "type" (login kind), "desc".
 */
package com.navercorp.nid.login.ui.broadcast

import android.content.Context
import android.content.Intent
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.navercorp.nid.login.api.LoginType

class NidBroadcastSender(context: Context) {
    private val context = context.applicationContext

    fun messageLoginStart(type: LoginType, id: String?) =
        send(Intent(LOGIN_STARTED).putExtra("type", type.name).putExtra("id", id).putExtra("desc", ""))

    fun messageLoginFinish(success: Boolean, id: String?, type: LoginType) =
        send(Intent(LOGIN_FINISHED).putExtra("result", success).putExtra("id", id).putExtra("type", type.name).putExtra("desc", ""))

    fun messageLogoutStart(effectiveId: String?) =
        send(Intent(LOGOUT_STARTED).putExtra("id", effectiveId).putExtra("type", "logout").putExtra("desc", ""))

    fun messageLogoutFinish() = send(Intent(LOGOUT_FINISHED))

    private fun send(intent: Intent) {
        intent.setPackage(context.packageName)
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent)
    }

    companion object {
        const val LOGIN_STARTED = "com.nhn.android.nid.login.started"
        const val LOGIN_FINISHED = "com.nhn.android.nid.login.finished"
        const val LOGOUT_STARTED = "com.nhn.android.nid.logout.started"
        const val LOGOUT_FINISHED = "com.nhn.android.nid.logout.finished"
    }
}
