/* Stand-in for the sign-in SDK's application helpers (the SDK is not served here). */
package com.navercorp.nid.utils

import android.content.Context
import android.os.Build
import java.security.MessageDigest

object ApplicationUtil {
    @JvmStatic
    fun getUserAgent(ctx: Context): String {
        val version = runCatching { ctx.packageManager.getPackageInfo(ctx.packageName, 0).versionName }.getOrNull() ?: "0"
        return "Android/${Build.VERSION.RELEASE} Model/${Build.MODEL.replace(' ', '_')} ${ctx.packageName}/$version NidLogin"
    }

    /** A stable id of this app on this device: SHA-256 of consumer key and device id, hex. */
    @JvmStatic
    fun getUniqueApplicationId(consumerKey: String, deviceId: String): String =
        MessageDigest.getInstance("SHA-256").digest("$consumerKey:$deviceId".toByteArray())
            .joinToString("") { "%02x".format(it) }.take(32)
}
