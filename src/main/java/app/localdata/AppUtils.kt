/*
 * Stateless helpers shared across the app. Dotted version strings are compared part by part, and
 * isNoticeApplicable uses those checks to decide whether a PopUpNotice fits the installed app and
 * OS versions. The other helpers read device facts through AppGlobals.appContext, send analytics
 * events and user ids, open links, hide the keyboard and vibrate. They also check per-notice hide
 * dates stored in JuniverSchoolPref and turn 16-bit audio samples into a volume level.
 * getNetworkType relies on NetworkUtils.
 */
package app.localdata

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.net.Uri
import android.os.Build
import android.os.VibrationEffect
import android.os.Vibrator
import android.util.Log
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.Toast

import com.google.firebase.analytics.FirebaseAnalytics
import com.galredor.edu4k.BuildConfig
import com.galredor.edu4k.common.JuniverSchoolPref

import analytics.events.Analytics
import analytics.params.AnalyticsParamsBuilder
import app.model.PopUpNotice
import app.ui.AppGlobals
import settings.AnalyticsParam

import java.io.BufferedReader
import java.io.IOException
import java.io.InputStreamReader
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone

import kotlin.math.log10
import kotlin.math.sqrt

/** Helpers of the app: versions, notices, analytics, device facts, keyboard, browser, vibration. */
object AppUtils {
    fun getAppVersionName(): String {
        val context = AppGlobals.appContext
        val packageInfo = context.packageManager.getPackageInfo(context.packageName, 0)
        // A package with no versionName gives an empty string, which compareVersions treats as
        // version 0.
        return packageInfo.versionName ?: ""
    }

    fun readAsset(assetPath: String): String {
        val stringBuilder = StringBuilder()
        var reader: BufferedReader? = null
        try {
            reader = BufferedReader(
                InputStreamReader(
                    AppGlobals.appContext.assets.open(assetPath)
                )
            )
            var line: String?
            while (reader.readLine().also { line = it } != null) {
                // A newline is appended after every line, including the last one, so a non-empty
                // result always ends in '\n'.
                stringBuilder.append(line).append('\n')
            }
        } catch (e: IOException) {
            // After an IOException the method goes on to close the reader and returns the text
            // read before the failure, which may be empty.
            Log.getStackTraceString(e)
        } finally {
            try {
                reader?.close()
            } catch (ignore: IOException) {
            }
        }
        return stringBuilder.toString()
    }

    /**
     * An empty compareVersion means there is no bound, so the check passes without comparing
     * anything.
     */
    fun isVersionAtLeast(myVersion: String, compareVersion: String): Boolean =
        compareVersion == "" || compareVersions(myVersion, compareVersion) >= 0

    fun isVersionAtMost(myVersion: String, compareVersion: String): Boolean =
        compareVersion == "" || compareVersions(myVersion, compareVersion) <= 0

    /** Negative, zero or positive as myVersion is below, equal to or above compareVersion. */
    private fun compareVersions(myVersion: String, compareVersion: String): Int {
        val myParts = myVersion.split(".")
        val compareParts = compareVersion.split(".")
        val maxLength = maxOf(myParts.size, compareParts.size)
        // Parts are compared left to right up to the longer length. For example, "1.10" against
        // "1.9.1" gives 1 = 1, then 10 > 9, so the result is positive.
        for (i in 0 until maxLength) {
            val my = try {
                Integer.parseInt(myParts[i])
            } catch (e: Exception) {
                // A missing or non-numeric part counts as 0. This is why "1" equals "1.0" and
                // "1.x" equals "1.0".
                0
            }
            val other = try {
                Integer.parseInt(compareParts[i])
            } catch (e: Exception) {
                0
            }
            if (my != other) {
                return my.compareTo(other)
            }
        }
        return 0
    }

    fun isNoticeApplicable(context: Context, popUpNoticeResp: PopUpNotice): Boolean {
        val packageManager = context.packageManager
        val packageInfo = packageManager.getPackageInfo(context.packageName, 0)
        val myAppVersion = packageInfo.versionName ?: ""

        val minAppVersion = popUpNoticeResp.minAppVersion
        val maxAppVersion = popUpNoticeResp.maxAppVersion
        val myOsVersion = Build.VERSION.RELEASE
        val minOsVersion = popUpNoticeResp.minOsVersion
        val maxOsVersion = popUpNoticeResp.maxOsVersion

        // Each of the four bounds may be empty, which leaves that side open. A notice with all
        // bounds empty applies to every version.
        val isAppVersionOk = isVersionAtLeast(myAppVersion, minAppVersion) &&
                isVersionAtMost(myAppVersion, maxAppVersion)
        // Build.VERSION.RELEASE may hold a single number. For example, "13" checked against a
        // minimum of "12.1" compares 13 > 12 and passes.
        val isOsVersionOk = isVersionAtLeast(myOsVersion, minOsVersion) &&
                isVersionAtMost(myOsVersion, maxOsVersion)

        return isAppVersionOk && isOsVersionOk
    }

    fun hideKeyboard(context: Context?, view: View?) {
        context ?: return
        view ?: return
        val inputMethodManager = context.getSystemService(
            Context.INPUT_METHOD_SERVICE
        ) as InputMethodManager
        inputMethodManager.hideSoftInputFromWindow(view.applicationWindowToken, InputMethodManager.HIDE_NOT_ALWAYS)
    }

    fun openUrlOrToast(context: Context, uri: String, messageId: Int) {
        try {
            context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(uri)), null)
        } catch (e: ActivityNotFoundException) {
            Toast.makeText(context, messageId, Toast.LENGTH_SHORT).show()
        }
    }

    fun logEvent(firebaseAnalytics: FirebaseAnalytics, eventName: String, param: AnalyticsParam? = null) {
        val builder = AnalyticsParamsBuilder()
        // Every event carries DebugMode "false" ahead of the optional key/value param.
        builder.putString("DebugMode", "false")
        param?.let { builder.putString(it.key, it.value) }
        firebaseAnalytics.logEvent(eventName, builder.build())
    }

    fun setUserSchoolId(firebaseAnalytics: FirebaseAnalytics) {
        // -1 is the value used for "no kid", and it is mapped to a null user id instead of the
        // string "-1".
        val kidId = if (JuniverSchoolPref.latestKidId != -1) JuniverSchoolPref.latestKidId.toString() else null
        firebaseAnalytics.setUserId(kidId)
    }

    fun runIfNotRelease(block: () -> Unit) {
        if (BuildConfig.BUILD_TYPE != "release") {
            block()
        }
    }

    @Suppress("DEPRECATION")
    fun vibrate(context: Context, milliseconds: Long, amplitude: Int?) {
        val vib = context.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
        // A null amplitude falls back to the platform's default vibration strength.
        vib.vibrate(VibrationEffect.createOneShot(milliseconds, amplitude ?: VibrationEffect.DEFAULT_AMPLITUDE))
    }

    fun setKidIdAnalytics(i: Int) {
        Analytics.setUserProperty("kidId", if (i != -1) i.toString() else null)
    }

    fun isPopUpHiddenToday(id: Int): Boolean {
        val popUpImageNotice = JuniverSchoolPref.popUpImageNotice
        // The marker "empty" stands for "no hide date stored for this id".
        val storedDate = popUpImageNotice[id] ?: "empty"

        val format = SimpleDateFormat("yyyy-MM-dd", Locale.KOREA)
        val currDate = Calendar.getInstance()
        currDate.time = Date()
        val date = format.format(currDate.time)

        return if (storedDate == "empty") {
            false
        } else {
            // savedDate is today's date, parsed back at day precision. The notice stays hidden
            // while today is strictly before the stored day, so it shows again on the stored day
            // itself. If today cannot be parsed, the result is true.
            val savedDate = format.parse(date)
            savedDate?.before(format.parse(storedDate)) ?: true
        }
    }

    fun getDeviceType(): String {
        val res = AppGlobals.appContext.resources
        val screenLayout = res.configuration.screenLayout
        // The size constants rise from small to xlarge, so both LARGE and XLARGE screens count as
        // tablets.
        val isTablet = (screenLayout and Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE
        return if (isTablet) "Android Tablet" else "Android"
    }

    fun getTimeZoneId(): String {
        return TimeZone.getDefault().id
    }

    fun getLanguage(): String {
        return Locale.getDefault().language
    }

    fun getOsVersion(): String {
        return Build.VERSION.RELEASE
    }

    fun getNetworkType(): String {
        var result = "disabled"
        if (NetworkUtils.isNetworkAvailable()) {
            // isWifiConnected means "available and not cellular", so any other transport also
            // reports "wifi". The result is "disabled" only when there is no active network.
            if (NetworkUtils.isWifiConnected()) {
                result = "wifi"
            } else if (NetworkUtils.isCellularConnected()) {
                result = "cellular"
            }
        }
        return result
    }

    private fun calculateRms(samples: ShortArray, size: Int): Double {
        var sum = 0f
        for (i: Int in 0 until size) {
            val output = samples[i]
            // Short times Short widens to Int, and the largest square (32768²) still fits in an
            // Int.
            sum += (output * output).toFloat()
        }
        // Dividing by 32768 scales the RMS of 16-bit samples to roughly 0..1. An empty array
        // divides zero by zero and yields NaN.
        val rms = sqrt((sum / size).toDouble()) / 32768
        return rms
    }

    // Maps the RMS of the samples onto a log2 scale capped at 4, scaled to maxValue
    fun getVolumeLevel(stream: ShortArray, maxValue: Float): Float {
        // Worked example: an RMS of 0.01 gives 300 × 0.01 = 3, and log2(3) ≈ 1.585, so the level
        // is 0.396 × maxValue. An RMS of 16/300 or more reaches the cap, and an RMS below 1/300
        // gives a negative level.
        val dbLevel = log10(300 * calculateRms(stream, stream.size)) / log10(2.0)
        val normalizedDbLevel = minOf(dbLevel, 4.0).toFloat() / 4
        val level = normalizedDbLevel * maxValue
        return level
    }
}
