/* Stand-in for the sign-in SDK's screen starter (the SDK is not served here): web pages open in the browser. */
package com.navercorp.nid.login

import android.app.Activity
import android.content.Intent
import android.net.Uri

object NLoginGlobalUIManager {
    @JvmStatic
    fun startWebviewActivity(activity: Activity, url: String, isAuth: Boolean) {
        runCatching { activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url))) }
    }
}
