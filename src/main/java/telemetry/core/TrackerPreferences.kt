/*
 * Persists tracker state in the private "NTracker_SharedPreference" file: previous session and
 * version info, ad-id and sampling flags, first-open time, the install referrer and the gfa/sa
 * click ids. init must run before any other member, because the preferences and context are
 * lateinit and throw until set. Every write commits synchronously, blocking the caller until it
 * reaches disk. saveInstallReferrer feeds saveClickIds by parsing the referrer text as a URI, and
 * clickIdParams reads the stored ids back.
 */
package telemetry.core

import android.content.Context
import android.content.SharedPreferences
import android.net.Uri
import android.util.Patterns
import androidx.core.content.edit
import app.event.PreviousSessionInfo
import telemetry.core.InstallReferrerFetcher.InstallReferrerInfo

object TrackerPreferences {
    private val TAG = TrackerPreferences::class.java.simpleName
    private lateinit var sharedPreferences: SharedPreferences
    private lateinit var appContext: Context

    val instance get() = this

    /**
     * Setting null removes the stored key, since putString with a null value acts as remove.
     */
    var previousSessionInfo: PreviousSessionInfo?
        get() = PreviousSessionInfo.parse(
            sharedPreferences.getString("NTracker_Previous_Session_Info", null)
        )
        set(value) {
            sharedPreferences.edit(commit = true) {
                putString("NTracker_Previous_Session_Info", value?.toJson())
            }
        }

    fun getPreviousVersionInfo() : EnvironmentInfo =
        EnvironmentInfo(
            sharedPreferences.getString("NTracker_Previous_App_Version", null),
            sharedPreferences.getString("NTracker_Previous_OS_Version", null)
        )

    var isAdIdCollected: Boolean
        get() = sharedPreferences.getBoolean("NTracker_ADID_Collected", false)
        set(value) {
            sharedPreferences.edit(commit = true) {
                putBoolean("NTracker_ADID_Collected", value)
            }
        }

    var samplingInfo: String
        get() = sharedPreferences.getString("NTracker_SamplingInfo", "") ?: ""
        set(value) {
            sharedPreferences.edit(commit = true) {
                putString("NTracker_SamplingInfo", value)
            }
        }

    /**
     * Any saved referrer, including the empty one saved when the feature is unsupported, sets this
     * time and marks the fetch as done.
     */
    fun hasInstallReferrerFetched() : Boolean =
        sharedPreferences.getLong("NTracker_InstallReferrer_FetchTime", 0) > 0

    fun getInstallReferrerInfo(): InstallReferrerInfo? {
        val url = sharedPreferences.getString("NTracker_InstallReferrer_URL", "")?: ""
        val clickTimeStamp = sharedPreferences.getLong("NTracker_InstallReferrer_Click_Time", 0)
        val installTimeStamp = sharedPreferences.getLong("NTracker_InstallReferrer_Install_Time", 0)

        // Rejects incomplete entries: an empty referrer or any timestamp at or below zero yields
        // null, so ("", 0, 0) returns null.
        return if (url.isEmpty() || clickTimeStamp <= 0 || installTimeStamp <= 0) {
            null
        } else {
            InstallReferrerInfo(url, clickTimeStamp, installTimeStamp)
        }
    }

    fun saveInstallReferrer(value: InstallReferrerInfo?) {
        TrackerLogger.debug(TAG, "update install referrer. ($value)")
        // With a null value the edit commits no changes and the click-id step below is skipped.
        sharedPreferences.edit(commit = true) {
            if (value != null) {
                putLong("NTracker_InstallReferrer_FetchTime", System.currentTimeMillis())
                putString("NTracker_InstallReferrer_URL", value.referrer)
                putLong("NTracker_InstallReferrer_Click_Time", value.clickTimeStamp)
                putLong("NTracker_InstallReferrer_Install_Time", value.installTimestamp)
            }
        }

        value?.referrer?.let {
            if (it.contains("gfa_click_id") || it.contains("sa_click_id")) {
                // Encode colons as %3A before parsing
                val cleaned = it.replace(":", "%3A")
                val uri = if (cleaned.matches(Patterns.WEB_URL.toRegex()) || cleaned.contains('?')) {
                    Uri.parse(cleaned)
                } else {
                    // A bare query string gets a leading '?' so its pairs become query parameters,
                    // e.g. "utm_source=x&gfa_click_id=abc" yields gfa_click_id "abc".
                    Uri.parse("?$cleaned")
                }
                saveClickIds(uri)
            }
        }
    }

    fun init(context: Context) {
        appContext = context
        sharedPreferences = context.getSharedPreferences("NTracker_SharedPreference", Context.MODE_PRIVATE)
    }

    fun setPreviousVersionInfo(value: EnvironmentInfo) {
        sharedPreferences.edit(commit = true) {
            putString("NTracker_Previous_OS_Version", value.osVersion)
            putString("NTracker_Previous_App_Version", value.appVersion)
        }
    }

    fun getFirstOpenTime(): Long {
        // Negative means never stored; a stored 0 is returned as is.
        var firstOpenTime = sharedPreferences.getLong("NTracker_FirstOpenTime", -1)
        if(firstOpenTime >= 0)
            return firstOpenTime

        val aceTime = appContext.getSharedPreferences("ace-param-repo", Context.MODE_PRIVATE)
            .getLong("time", -1)

        // Prefers a positive "time" from the "ace-param-repo" preferences, otherwise the current
        // time in milliseconds; storing the result makes later calls return the same value.
        firstOpenTime = aceTime.takeIf { it > 0L } ?: System.currentTimeMillis()
        TrackerLogger.debug(TAG, "update init ts to $firstOpenTime${if (aceTime > 0L) " (using ace time)" else ""}")
        sharedPreferences.edit(commit = true) {
            putLong("NTracker_FirstOpenTime", firstOpenTime)
        }

        return firstOpenTime
    }

    val clickIdParams: Map<String, Any>? get() {
        val gfaClickId = sharedPreferences.getString("NTracker_GFA_Click_ID", null)
        val saClickId = sharedPreferences.getString("NTracker_SA_Click_ID", null)

        // Empty and missing ids are treated alike: gfa "abc" with sa "" gives {gfa_click_id=abc},
        // and both empty gives null.
        return if(!gfaClickId.isNullOrEmpty() || !saClickId.isNullOrEmpty()) {
            listOfNotNull(
                if (!gfaClickId.isNullOrEmpty()) "gfa_click_id" to gfaClickId else null,
                if (!saClickId.isNullOrEmpty()) "sa_click_id" to saClickId else null
            ).toMap()
        } else {
            null
        }
    }

    fun saveClickIds(uri: Uri) {
        try {
            // Both ids are read before either is written, so an exception while reading, such as
            // the one thrown for an opaque URI, saves nothing and is only logged.
            val gfaClickId = uri.getQueryParameter("gfa_click_id")
            val saClickId = uri.getQueryParameter("sa_click_id")
            // Each id is written only when its parameter is present, so a referrer carrying one id
            // keeps the other's earlier value; a present but empty parameter stores "", which
            // clickIdParams ignores.
            gfaClickId?.let {
                TrackerLogger.debug(TAG, "update gfa_click_id : $it")
                sharedPreferences.edit(commit = true) {
                    putString("NTracker_GFA_Click_ID", it)
                }
            }

            saClickId?.let {
                TrackerLogger.debug(TAG, "update sa_click_id : $it")
                sharedPreferences.edit(commit = true) {
                    putString("NTracker_SA_Click_ID", it)
                }
            }
        } catch (e: Exception) {
            TrackerLogger.error(TAG, uri.toString())
            e.localizedMessage?.let {
                TrackerLogger.error(TAG, it)
            }
        }
    }

}
