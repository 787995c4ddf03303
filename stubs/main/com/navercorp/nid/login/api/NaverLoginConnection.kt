/* Stand-in for the sign-in SDK's request facade (the SDK is not served here): hands on to NidRepository. */
package com.navercorp.nid.login.api

import android.content.Context
import com.navercorp.nid.login.api.callback.NaverLoginConnectionCallBack
import com.navercorp.nid.login.api.model.LoginResult
import com.navercorp.nid.login.network.repository.NidRepository
import com.navercorp.nid.login.ui.broadcast.NidBroadcastSender
import com.navercorp.nid.preference.NidLoginPreferenceManager

object NaverLoginConnection {
    /**
     * Server logout through NidRepository.logout (which drops the NID cookies first and, when
     * [isSendBroadcast], sends logout.started); a blocking call also forgets the logged-in ids. With
     * [isSendBroadcast] it ends with logout.finished.
     */
    @JvmStatic
    fun requestLogout(
        context: Context, cookie: String?, fullId: String?, isBlockingMethod: Boolean, isSendBroadcast: Boolean,
        reason: LoginRequestReasonForStatistics?, callback: NaverLoginConnectionCallBack?
    ): LoginResult? {
        val result = NidRepository.logout(context, cookie, fullId, isBlockingMethod, isSendBroadcast, reason, callback)
        if (isBlockingMethod) {
            NidLoginPreferenceManager.setAccountInfoEffectiveId(null)
            NidLoginPreferenceManager.setAccountInfoNaverFullId(null)
        }
        if (isSendBroadcast) NidBroadcastSender(context).messageLogoutFinish()
        return result
    }
}
