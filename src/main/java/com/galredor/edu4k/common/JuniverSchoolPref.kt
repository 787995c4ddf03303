package com.galredor.edu4k.common

import android.content.Context
import android.content.SharedPreferences
import app.ui.AppGlobals
import org.json.JSONException
import org.json.JSONObject
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

/**
 * The app's persistent settings, kept in one SharedPreferences file of the app context
 * ([AppGlobals.appContext] must be set, as the Application does). Each value is read from the file on
 * every access, so a write is seen by the next read and survives a restart.
 *
 * Between [beginEdit] and [commitEdit] the writes go into one editor and are stored together;
 * [abortEdit] drops them.
 */
object JuniverSchoolPref {
    private const val FILE_NAME = "juniver_school_pref"

    private val prefs: SharedPreferences
        get() = AppGlobals.appContext.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE)

    /** The open batch edit, or null when every write is stored at once. */
    private var batch: SharedPreferences.Editor? = null

    private fun write(block: SharedPreferences.Editor.() -> Unit) {
        val open = batch
        if (open != null) open.block() else prefs.edit().apply(block).apply()
    }

    /** One preference under [key]: read from the file on every access, written through [write]. */
    private class Pref<T>(
        private val key: String,
        private val get: SharedPreferences.(String) -> T,
        private val put: SharedPreferences.Editor.(String, T) -> Unit,
    ) : ReadWriteProperty<Any, T> {
        override fun getValue(thisRef: Any, property: KProperty<*>): T = prefs.get(key)
        override fun setValue(thisRef: Any, property: KProperty<*>, value: T) = write { put(key, value) }
    }

    private fun intPref(key: String, default: Int) = Pref(key, { getInt(it, default) }, { k, v -> putInt(k, v) })
    private fun longPref(key: String, default: Long) = Pref(key, { getLong(it, default) }, { k, v -> putLong(k, v) })
    private fun booleanPref(key: String, default: Boolean) =
        Pref(key, { getBoolean(it, default) }, { k, v -> putBoolean(k, v) })
    private fun stringPref(key: String, default: String) =
        Pref(key, { getString(it, default) ?: default }, { k, v -> putString(k, v) })

    /** The chosen kid; -1 means none. */
    var latestKidId by intPref("latest_kid_id", -1)

    /** "ko" or "en"; "" until the first start chose one. */
    var languageKey by stringPref("language_key", "")

    /** When the log cookies were last registered (epoch ms); 0 means never. */
    var nlogRegistrationDate by longPref("nlog_registration_date", 0L)

    private var storedServerType by stringPref("server_type", "real")

    /** The developer server switch: "dev", "stg" or "real"; anything else (or nothing stored) reads as "real". */
    var serverType: String
        get() = storedServerType.takeIf { it == "dev" || it == "stg" } ?: "real"
        set(value) { storedServerType = value }

    private var storedPopUpImageNotice by stringPref("popup_image_notice", "{}")

    /** Image-notice id → "yyyy-MM-dd" date until which that notice is hidden (kept as a JSON object). */
    var popUpImageNotice: HashMap<Int?, String>
        get() {
            val map = HashMap<Int?, String>()
            val json = try {
                JSONObject(storedPopUpImageNotice)
            } catch (e: JSONException) {
                return map
            }
            for (key in json.keys()) map[key.toIntOrNull()] = json.getString(key)
            return map
        }
        set(value) {
            storedPopUpImageNotice = JSONObject(value.mapKeys { it.key.toString() }).toString()
        }

    /** Whether contents may be downloaded over cellular data. */
    var useMeteredNetwork by booleanPref("use_metered_network", false)

    /** Background music in the Unity screen; on until the parent turns it off. */
    var isPlayBackgroundSound by booleanPref("play_background_sound", true)

    /** Whether the microphone, camera and storage permission explanations were shown once. */
    var showPermissionAudio by booleanPref("show_permission_audio", false)
    var showPermissionCamera by booleanPref("show_permission_camera", false)
    var showPermissionStorage by booleanPref("show_permission_storage", false)

    /** The app version the Unity side last saw; "" before the first report. */
    var appVersionName by stringPref("app_version_name", "")

    /** Starts a batch edit: later writes are held until [commitEdit] or dropped by [abortEdit]. */
    fun beginEdit() {
        batch = prefs.edit()
    }

    /** Stores the batch's writes at once (synchronously: callers may end the process right after). */
    fun commitEdit() {
        batch?.commit()
        batch = null
    }

    /** Drops the batch's writes. */
    fun abortEdit() {
        batch = null
    }
}
