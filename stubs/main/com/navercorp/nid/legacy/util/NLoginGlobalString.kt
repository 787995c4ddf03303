/* Stand-in for the sign-in SDK's shared messages (the SDK is not served here). */
package com.navercorp.nid.legacy.util

import android.content.Context
import com.navercorp.nid.login.R

enum class NLoginGlobalString(private val resId: Int) {
    NETWORK_STATE_NOT_AVAILABLE(R.string.nid_stub_network_unavailable);

    fun getValue(ctx: Context): String = ctx.getString(resId)
}
