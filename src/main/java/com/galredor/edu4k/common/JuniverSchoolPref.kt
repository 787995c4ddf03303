package com.galredor.edu4k.common

import android.content.Context
import android.content.SharedPreferences
import app.ui.AppGlobals
import org.json.JSONObject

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

    private const val KEY_LATEST_KID_ID = "latest_kid_id"
    private const val KEY_LANGUAGE = "language_key"
    private const val KEY_NLOG_REGISTRATION_DATE = "nlog_registration_date"
    private const val KEY_SERVER_TYPE = "server_type"
    private const val KEY_POPUP_IMAGE_NOTICE = "popup_image_notice"
    private const val KEY_USE_METERED_NETWORK = "use_metered_network"
    private const val KEY_PLAY_BACKGROUND_SOUND = "play_background_sound"
    private const val KEY_SHOW_PERMISSION_AUDIO = "show_permission_audio"
    private const val KEY_SHOW_PERMISSION_CAMERA = "show_permission_camera"
    private const val KEY_SHOW_PERMISSION_STORAGE = "show_permission_storage"
    private const val KEY_APP_VERSION_NAME = "app_version_name"

    private val prefs: SharedPreferences
        get() = AppGlobals.appContext.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE)

    /** The open batch edit, or null when every write is stored at once. */
    private var batch: SharedPreferences.Editor? = null

    private fun write(block: SharedPreferences.Editor.() -> Unit) {
        val open = batch
        if (open != null) open.block() else prefs.edit().apply(block).apply()
    }

    /** The chosen kid; -1 means none. */
    var latestKidId: Int
        get() = prefs.getInt(KEY_LATEST_KID_ID, -1)
        set(value) = write { putInt(KEY_LATEST_KID_ID, value) }

    /** "ko" or "en"; "" until the first start chose one. */
    var languageKey: String
        get() = prefs.getString(KEY_LANGUAGE, "") ?: ""
        set(value) = write { putString(KEY_LANGUAGE, value) }

    /** When the log cookies were last registered (epoch ms); 0 means never. */
    var nlogRegistrationDate: Long
        get() = prefs.getLong(KEY_NLOG_REGISTRATION_DATE, 0L)
        set(value) = write { putLong(KEY_NLOG_REGISTRATION_DATE, value) }

    /** The developer server switch: "dev", "stg" or "real"; anything else (or nothing stored) reads as "real". */
    var serverType: String
        get() = when (val stored = prefs.getString(KEY_SERVER_TYPE, null)) {
            "dev", "stg" -> stored
            else -> "real"
        }
        set(value) = write { putString(KEY_SERVER_TYPE, value) }

    /** Image-notice id → "yyyy-MM-dd" date until which that notice is hidden. */
    var popUpImageNotice: HashMap<Int?, String>
        get() {
            val map = HashMap<Int?, String>()
            val json = try {
                JSONObject(prefs.getString(KEY_POPUP_IMAGE_NOTICE, null) ?: return map)
            } catch (e: org.json.JSONException) {
                return map
            }
            for (key in json.keys()) map[key.toIntOrNull()] = json.getString(key)
            return map
        }
        set(value) {
            val json = JSONObject()
            for ((id, date) in value) json.put(id.toString(), date)
            write { putString(KEY_POPUP_IMAGE_NOTICE, json.toString()) }
        }

    /** Whether contents may be downloaded over cellular data. */
    var useMeteredNetwork: Boolean
        get() = prefs.getBoolean(KEY_USE_METERED_NETWORK, false)
        set(value) = write { putBoolean(KEY_USE_METERED_NETWORK, value) }

    /** Background music in the Unity screen; on until the parent turns it off. */
    var isPlayBackgroundSound: Boolean
        get() = prefs.getBoolean(KEY_PLAY_BACKGROUND_SOUND, true)
        set(value) = write { putBoolean(KEY_PLAY_BACKGROUND_SOUND, value) }

    /** Whether the microphone permission explanation was shown once. */
    var showPermissionAudio: Boolean
        get() = prefs.getBoolean(KEY_SHOW_PERMISSION_AUDIO, false)
        set(value) = write { putBoolean(KEY_SHOW_PERMISSION_AUDIO, value) }

    /** Whether the camera permission explanation was shown once. */
    var showPermissionCamera: Boolean
        get() = prefs.getBoolean(KEY_SHOW_PERMISSION_CAMERA, false)
        set(value) = write { putBoolean(KEY_SHOW_PERMISSION_CAMERA, value) }

    /** Whether the storage permission explanation was shown once. */
    var showPermissionStorage: Boolean
        get() = prefs.getBoolean(KEY_SHOW_PERMISSION_STORAGE, false)
        set(value) = write { putBoolean(KEY_SHOW_PERMISSION_STORAGE, value) }

    /** The app version the Unity side last saw; "" before the first report. */
    var appVersionName: String
        get() = prefs.getString(KEY_APP_VERSION_NAME, "") ?: ""
        set(value) = write { putString(KEY_APP_VERSION_NAME, value) }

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
