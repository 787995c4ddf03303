/* Stand-in for the sign-in SDK's network-state helper (the SDK is not served here). */
package com.navercorp.nid.utils

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.widget.Toast

object NetworkState {
    /** "wifi", "cell", "other" or "none", sent as `network` with login requests. */
    @JvmStatic
    fun getNetworkState(ctx: Context): String {
        val cm = ctx.getSystemService(ConnectivityManager::class.java) ?: return "other"
        val caps = cm.getNetworkCapabilities(cm.activeNetwork) ?: return if (cm.activeNetworkInfo?.isConnected == true) "other" else "none"
        return when {
            caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> "wifi"
            caps.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> "cell"
            else -> "other"
        }
    }

    /**
     * Whether the device is online. Offline it toasts (when [showToast]) and tells [onResult] false; online
     * the caller goes on by the answer alone ([onResult] is for a later re-check, which this app has none of).
     */
    @JvmStatic
    fun checkConnectivity(ctx: Context, showToast: Boolean, onResult: (Boolean) -> Unit): Boolean {
        val connected = getNetworkState(ctx) != "none"
        if (!connected) {
            if (showToast) Toast.makeText(ctx, com.navercorp.nid.login.R.string.nid_stub_network_unavailable, Toast.LENGTH_SHORT).show()
            onResult(false)
        }
        return connected
    }
}
