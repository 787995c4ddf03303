/*
 * Answers connectivity questions for the whole app through the system ConnectivityManager, which
 * it looks up from the app context on each call. On Android P and later it inspects the active
 * network's capabilities, and on older versions it uses the legacy NetworkInfo. Wi-Fi is inferred
 * as "available but not cellular". The object also computes free data-partition space once, when
 * it is first loaded.
 */
package app.localdata

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.NetworkInfo
import android.os.Build
import android.os.Environment
import android.os.StatFs

import app.log.Logger
import app.ui.AppGlobals

/** Connectivity of the device (through the app context). */
object NetworkUtils {
    fun connectivityManager(): ConnectivityManager {
        return AppGlobals.appContext.getSystemService(
            Context.CONNECTIVITY_SERVICE,
        ) as ConnectivityManager
    }

    fun isCellularConnected(): Boolean {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // A null active network gives null capabilities, which counts as not cellular.
            val cap = connectivityManager().getNetworkCapabilities(connectivityManager().activeNetwork)
            cap?.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) ?: false
        } else {
            val info = connectivityManager().activeNetworkInfo
            // Before P, the network must report itself connected and of mobile type to count as
            // cellular.
            info != null && info.isConnected && info.type == ConnectivityManager.TYPE_MOBILE
        }
    }

    fun isNetworkAvailable(): Boolean {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // On P and later any active network counts as available, without checking whether it
            // is actually connected.
            connectivityManager().activeNetwork != null
        } else {
            val info = connectivityManager().activeNetworkInfo
            info != null && info.isConnected
        }
    }

    fun isWifiConnected(): Boolean {
        // Any available transport other than cellular, such as ethernet or VPN, counts as Wi-Fi
        // here.
        return isNetworkAvailable() && !isCellularConnected()
    }

    /**
     * Free bytes on the data partition, computed once when NetworkUtils is first used. It is 0 if StatFs rejects
     * the path.
     */
    private val availableStorage: Long = try {

        val stat = StatFs(Environment.getDataDirectory().path)
        stat.availableBlocksLong * stat.blockSizeLong
    } catch (e: IllegalArgumentException) {
        // Exceptions without a message are logged as an empty string.
        Logger.log(e.localizedMessage?:"")
        0L
    }
}
