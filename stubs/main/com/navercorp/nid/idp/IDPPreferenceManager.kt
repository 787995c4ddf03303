/* Stand-in for the sign-in SDK's identity-provider preferences (the SDK is not served here). */
package com.navercorp.nid.idp

import android.content.Context
import com.navercorp.nid.NidAppContext

object IDPPreferenceManager {
    private val prefs get() = NidAppContext.ctx.getSharedPreferences("nid_idp", Context.MODE_PRIVATE)

    var lastTryAccessToken: String?
        get() = prefs.getString("access_token", null)
        set(value) = prefs.edit().putString("access_token", value).apply()
    var lastTryIdProvider: String?
        get() = prefs.getString("id_provider", null)
        set(value) = prefs.edit().putString("id_provider", value).apply()
    var lastTryUserId: String?
        get() = prefs.getString("user_id", null)
        set(value) = prefs.edit().putString("user_id", value).apply()
}
