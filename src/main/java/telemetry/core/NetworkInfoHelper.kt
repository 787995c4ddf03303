/*
 * Classifies the active network for telemetry as "wifi", "none" or a cellular type, and reports
 * whether any active network exists. Both public methods read the capabilities of
 * ConnectivityManager's active network and treat a null context or missing capabilities as no
 * network.
 */
package telemetry.core

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.telephony.TelephonyManager
import androidx.core.content.ContextCompat

object NetworkInfoHelper {
    val instance get() = this

    private val TAG = NetworkInfoHelper::class.java.simpleName
    private const val WIFI = "wifi"
    private const val CELLULAR = "cellular"
    private const val NONE = "none"

    /**
     * Falls back to the generic "cellular" label when there is no context or no READ_PHONE_STATE
     * grant, since dataNetworkType needs that permission.
     */
    @SuppressLint("MissingPermission")
    private fun getMobileNetworkType(ctx: Context?): String {
        if (null == ctx) {
            return CELLULAR
        }

        if (ContextCompat.checkSelfPermission(ctx, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            return CELLULAR
        }

        val telephonyManager = ctx.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
        // Returns the numeric TelephonyManager network-type constant as a decimal string, not a
        // name.
        return telephonyManager.dataNetworkType.toString()
    }

    fun getNetworkType(ctx: Context?): String {
        ctx ?: return NONE
        val connManager = ctx.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        try {
            connManager.getNetworkCapabilities(connManager.activeNetwork)?.let { cap ->
                return when {
                    cap.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> WIFI
                    cap.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> getMobileNetworkType(ctx)
                    else -> NONE
                }
            } ?: return NONE
        } catch (e: SecurityException) {
            return NONE
        }
    }

    fun isNetworkAvailable(ctx: Context?): Boolean {
        ctx ?: return false

        val connManager = ctx.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        return try {
            connManager.getNetworkCapabilities(connManager.activeNetwork) != null
        } catch (e: SecurityException) {
            // A SecurityException counts as available here, while getNetworkType returns "none"
            // for the same exception.
            true
        }
    }
}
