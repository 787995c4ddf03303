/* Stand-in for the sign-in SDK's device helpers (the SDK is not served here). */
package com.navercorp.nid.legacy.util

import android.content.Context
import java.util.Locale
import java.util.UUID

object DeviceUtil {
    /** e.g. "ko_KR", "en_US". */
    @JvmStatic fun getLocale(ctx: Context): String = Locale.getDefault().toString()

    /** A random id made once per install and kept in the app's preferences. */
    @JvmStatic
    fun getUniqueDeviceId(ctx: Context): String {
        val prefs = ctx.getSharedPreferences("nid_device", Context.MODE_PRIVATE)
        return prefs.getString("device_id", null) ?: UUID.randomUUID().toString().also {
            prefs.edit().putString("device_id", it).apply()
        }
    }

    @JvmStatic fun getUniqueDeviceIdAceClient(ctx: Context): String? = getUniqueDeviceId(ctx)

    /** OAuth time stamp: epoch seconds. */
    @JvmStatic fun getCorrectedTimeStamp(ctx: Context): String = (System.currentTimeMillis() / 1000).toString()
}
