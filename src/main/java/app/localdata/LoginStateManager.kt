/*
 * Tracks the NidLoginManager account through local broadcasts and tells a single listener whether
 * a login kept or changed the account, or whether a logout happened. register must run first: it
 * installs the receiver once and records the current effective id, which each login-finished
 * broadcast compares against. A logout clears the saved kid id and the cached data before the
 * listener hears of it.
 */
package app.localdata

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.text.TextUtils
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import app.ui.AppGlobals
import com.navercorp.nid.login.NidLoginManager
import com.galredor.edu4k.common.JuniverSchoolPref

object LoginStateManager {

    interface Listener {

        fun onLoginChanged() // 다른 계정으로 로그인 되었나?
        fun onLoginSame() // 동일 계정으로 로그인 되었나?
        fun onLogout() // 로그아웃 되었나?

    }

    private var listener: Listener? = null

    /**
     * Last known id from NidLoginManager; null before register and after a logout.
     */
    private var effectiveId: String? = null

    private var isReceiverRegistered = false
    private val receiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val action = intent.action ?: return

            if (action == "com.nhn.android.nid.login.finished") {
                val updatedEffectiveId: String? = NidLoginManager.getEffectiveId()
                // TextUtils.equals treats two nulls as equal, so a login that still yields a null
                // id counts as the same account.
                val isChanged: Boolean = !TextUtils.equals(effectiveId, updatedEffectiveId)
                effectiveId = updatedEffectiveId
                if (isChanged) {
                    // 다른 계정으로 로그인 됨
                    listener?.onLoginChanged()
                } else {
                    // 동일 계정으로 로그인 됨
                    listener?.onLoginSame()
                }

            } else if (action == "com.nhn.android.nid.logout.finished") {
                // Cleared, so the next login counts as changed unless its id is also null.
                effectiveId = null
                logout()
                listener?.onLogout()
            }

        }
    }

    fun logout() {
        JuniverSchoolPref.latestKidId = -1
        LocalDataHelper.setCachedData(null)
    }

    fun register() {
        // Repeat calls return here, so the receiver is added once and effectiveId is not read
        // again.
        if (isReceiverRegistered) return
        isReceiverRegistered = true

        val filter = IntentFilter()
        // The two started actions are received, but onReceive acts only on the finished ones.
        filter.addAction("com.nhn.android.nid.login.started")
        filter.addAction("com.nhn.android.nid.login.finished")
        filter.addAction("com.nhn.android.nid.logout.started")
        filter.addAction("com.nhn.android.nid.logout.finished")

        LocalBroadcastManager.getInstance(AppGlobals.appContext).registerReceiver(receiver, filter)

        effectiveId = NidLoginManager.getEffectiveId()
    }

    fun setListener(listener: Listener) {
        this.listener = listener
    }

}
