/*
 * Captures device, app and environment details once, in the constructor, into read-only fields for
 * telemetry. Most values come straight from Build, Locale, Settings and the package manager.
 * Several helpers turn failed lookups into placeholder strings, and two computed values get a
 * lower bound. resolveEnvironmentInfo also reads and rewrites the stored app and OS versions in
 * TrackerPreferences. Building an instance therefore has a side effect, and only the first
 * instance after a version change reports that change.
 */
package telemetry.core

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.os.Build
import android.os.Environment
import android.os.StatFs
import android.os.SystemClock
import android.provider.Settings
import android.telephony.SubscriptionInfo
import android.telephony.SubscriptionManager
import android.telephony.TelephonyManager
import androidx.core.content.ContextCompat
import java.util.Locale
import kotlin.math.max

class DeviceInfo(private val appContext: Context) {

    val model: String
    val osVersion: String
    private val language: String
    val androidId: String
    val packageName: String
    val initialSeed: Long

    val appVersion: String
    val appVersionCode: String
    val carrier: String
    val screenResolution: String
    val screenDensity: String
    val screenLayoutSize: String
    val environmentInfo: EnvironmentInfo
    val totalStorage: Long
    val bootTime: Long
    val locale: String
    val buildId: String

    /**
     * Read only by the extension flavour's referrer callback (never run in this build), which sends
     * app_first_open while it is negative. Nothing here counts events per device, so it stays 0.
     */
    val eventCount: Int = 0

    /**
     * Order matters here. appVersion and osVersion are assigned before resolveEnvironmentInfo
     * runs, because it compares against them; calling it earlier would compare against null.
     */
    init {
        model = Build.MODEL
        osVersion = Build.VERSION.RELEASE
        buildId = Build.ID
        language = Locale.getDefault().getLanguage()
        @SuppressLint("HardwareIds")
        androidId = Settings.Secure.getString(appContext.contentResolver, "android_id")
        packageName = appContext.packageName
        initialSeed = TrackerPreferences.getFirstOpenTime()

        appVersion = resolveVersionName(appContext)
        appVersionCode = resolveVersionCode(appContext)
        carrier = resolveCarrier(appContext)
        screenResolution = resolveScreenResolution(appContext)
        screenDensity = resolveScreenDensity(appContext)
        screenLayoutSize = resolveScreenLayout(appContext)
        environmentInfo = resolveEnvironmentInfo(appContext)
        totalStorage = computeTotalStorage()
        bootTime = computeBootTime()
        locale = Locale.getDefault().toString()
    }

    private fun resolveEnvironmentInfo(ctx: Context): EnvironmentInfo {

        val versionInfo = TrackerPreferences.getPreviousVersionInfo()

        // Reports the previous value only when it differs from the current one. For example,
        // stored "1.0" and running "1.1" give appVersion "1.0", while an unchanged version gives
        // null.
        val changedAppVersion = if (versionInfo.appVersion != appVersion) versionInfo.appVersion  else null
        val changedOsVersion = if (versionInfo.osVersion != osVersion) versionInfo.osVersion else  null

        // The current versions are stored before returning, so the next DeviceInfo sees no change
        // until the app or OS version changes again.
        TrackerPreferences.setPreviousVersionInfo(EnvironmentInfo(appVersion, osVersion))

        return EnvironmentInfo(changedAppVersion, changedOsVersion)
    }

    private fun resolveVersionCode(ctx: Context): String {

        var resultVal = "-"
        try {
            // longVersionCode exists from API 28, and older releases use the int versionCode. Any
            // lookup failure keeps "-".
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                resultVal = ctx.packageManager.getPackageInfo(ctx.packageName, PackageManager.GET_META_DATA).longVersionCode.toString()

            } else {
                resultVal = ctx.packageManager.getPackageInfo(ctx.packageName, PackageManager.GET_META_DATA).versionCode.toString()
            }
        } catch (ignored: Exception) {
        }

        return resultVal
    }

    private fun resolveVersionName(ctx: Context): String {
        var resultVal = "-"
        try {
            // A null versionName and a thrown lookup both yield "-".
            resultVal = ctx.packageManager.getPackageInfo(ctx.packageName, PackageManager.GET_META_DATA).versionName ?: "-"

        } catch (ignored: Exception) {
        }

        return resultVal
    }

    private fun computeBootTime(): Long {
        // Wall-clock time minus time since boot gives the boot instant in epoch milliseconds. Any
        // result below 2222222222 is raised to that value.
        return max(System.currentTimeMillis() - SystemClock.elapsedRealtime(), 2222222222L)
    }

    private fun computeTotalStorage(): Long {
        val sf = StatFs(Environment.getDataDirectory().absolutePath)
        // Total size of the data partition in bytes, computed as block count times block size,
        // with the same lower bound as computeBootTime.
        return max(sf.blockCountLong * sf.blockSizeLong, 2222222222L)
    }

    private fun resolveScreenDensity(ctx: Context?): String {
        if (ctx == null) {
            return "0"
        }
        return ctx.resources.displayMetrics.density.toString()
    }

    private fun resolveScreenResolution(ctx: Context): String {
        val displayMetrics = ctx.resources.displayMetrics
        // Width then height in pixels from the current display metrics, for example "1080x2340".
        return displayMetrics.widthPixels.toString() + "x" + displayMetrics.heightPixels
    }

    @SuppressLint("MissingPermission")
    private fun resolveCarrier(ctx: Context): String {

        try {
            val hasPermission = ContextCompat.checkSelfPermission(ctx, Manifest.permission.READ_PHONE_STATE)

            // Without READ_PHONE_STATE the subscription list is skipped, and only the SIM operator
            // fallback below is tried.
            if (hasPermission == PackageManager.PERMISSION_GRANTED) {

                val subscriptionManager = ctx.getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE) as SubscriptionManager
                val subscriptionInfo = subscriptionManager.activeSubscriptionInfoList
                val formatter = object : Function1<SubscriptionInfo, CharSequence> {
                    override fun invoke(info: SubscriptionInfo): CharSequence {
                        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                            "${info.mccString}" + "_" + "${info.mncString}"
                        } else {
                            ""
                        }
                    }
                }

                // On Q and later each active subscription becomes "mcc_mnc", joined by commas, for
                // example "450_05,450_08" for two SIMs. A null list gives an empty string.
                val listTxt = subscriptionInfo?.joinToString(",", transform = formatter) ?: ""

                // Below Q every entry is empty, leaving only commas: the SIM operator is used then.
                if (listTxt.replace(",", "").isNotEmpty()) {
                    return listTxt
                }
            }

            val telephonyManager = ctx.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
            val networkOperator: String? = telephonyManager.simOperator

            if (!networkOperator.isNullOrEmpty()) {
                // The operator string is split after its first three characters, so "45005"
                // becomes "450_05". A string shorter than three characters throws here and ends in
                // the empty result.
                return networkOperator.substring(0, 3) + "_" + networkOperator.substring(3)
            }

        } catch (ignored: Exception) {
        }

        return ""
    }

    private fun resolveScreenLayout(ctx: Context?): String {
        if (ctx == null) {
            return "0"
        } else {
            // Only the size bits of screenLayout are kept, returned as a decimal string; a null
            // context gives "0".
            return (ctx.resources.configuration.screenLayout and Configuration.SCREENLAYOUT_SIZE_MASK).toString()
        }
    }
}
