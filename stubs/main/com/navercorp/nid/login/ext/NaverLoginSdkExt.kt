/* Stand-in for the sign-in SDK's state-receiver functions (the SDK is not served here). */
package com.navercorp.nid.login.ext

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.navercorp.nid.login.NaverLoginSdk
import com.navercorp.nid.login.broadcast.NidStateCallback
import com.navercorp.nid.login.ui.broadcast.NidBroadcastSender

private var stateReceiver: BroadcastReceiver? = null

/** Delivers the sign-in broadcasts to [callback] until unregisterReceiver; replaces an earlier callback. */
fun NaverLoginSdk.registerReceiver(context: Context, callback: NidStateCallback) {
    unregisterReceiver(context)
    val receiver = object : BroadcastReceiver() {
        override fun onReceive(ctx: Context, intent: Intent) {
            val type = intent.getStringExtra("type") ?: ""
            val desc = intent.getStringExtra("desc") ?: ""
            when (intent.action) {
                NidBroadcastSender.LOGIN_STARTED -> callback.onLoginStart(type, desc)
                NidBroadcastSender.LOGIN_FINISHED -> {
                    val success = intent.getBooleanExtra("result", false)
                    val id = intent.getStringExtra("id")
                    if (success && id != null) callback.onLoginFinish(id)
                    callback.onLoginFinish(success, type, desc)
                }
                NidBroadcastSender.LOGOUT_STARTED -> callback.onLogoutStart(type, desc)
                NidBroadcastSender.LOGOUT_FINISHED -> callback.onLogoutFinish()
            }
        }
    }
    val filter = IntentFilter().apply {
        addAction(NidBroadcastSender.LOGIN_STARTED)
        addAction(NidBroadcastSender.LOGIN_FINISHED)
        addAction(NidBroadcastSender.LOGOUT_STARTED)
        addAction(NidBroadcastSender.LOGOUT_FINISHED)
    }
    LocalBroadcastManager.getInstance(context).registerReceiver(receiver, filter)
    stateReceiver = receiver
}

fun NaverLoginSdk.unregisterReceiver(context: Context) {
    stateReceiver?.let { LocalBroadcastManager.getInstance(context).unregisterReceiver(it) }
    stateReceiver = null
}
