/*
 * Maps event names to replacement keys taken from the app's fetched settings. initialize loads the
 * redacted-event list into a map from each key to a set of event names and turns mapping on only
 * if that map is non-empty; mapEventName then searches those sets. Every method checks
 * CrashShieldHandler first and, when the object is flagged or a call throws, returns early or null
 * instead of propagating.
 */
package app.deprecation

import com.facebook.FacebookSdk
import com.facebook.internal.FetchedAppSettingsManager
import com.facebook.internal.Utility
import com.facebook.internal.instrument.crashshield.CrashShieldHandler

object EventDeprecationManager {

    /**
     * Stays false until a load yields an entry, so names pass through unchanged before initialize.
     */
    private var enabled = false
    /**
     * Maps each key to the set of event names it replaces.
     */
    private var deprecatedEvents = HashMap<String, HashSet<String>>()

    @JvmStatic
    fun initialize() {
        if (CrashShieldHandler.isObjectCrashing(EventDeprecationManager::class.java)) {
            return
        }
        try {
            loadDeprecatedEvents()
            if (deprecatedEvents.isNotEmpty()) {
                enabled = true
            }
        } catch (t: Throwable) {
            CrashShieldHandler.handleThrowable(t, EventDeprecationManager::class.java)
        }
    }

    @JvmStatic
    fun mapEventName(eventName: String): String? {
        if (CrashShieldHandler.isObjectCrashing(EventDeprecationManager::class.java)) {
            return null
        }
        try {
            // Example: with buy and checkout listed under purchase, mapEventName("buy") returns
            // purchase; an unlisted name comes back as is.
            if (enabled) {
                findKeyForEvent(eventName)?.let {
                    return it
                }
            }
            return eventName
        } catch (t: Throwable) {
            CrashShieldHandler.handleThrowable(t, EventDeprecationManager::class.java)
            // Callers get null, not the original name, when the lookup throws.
            return null
        }
    }

    private fun findKeyForEvent(eventName: String): String? {
        if (CrashShieldHandler.isObjectCrashing(this)) {
            return null
        }
        try {
            // Linear scan; if a name sits under several keys, HashMap iteration order picks the
            // key returned.
            for (key in deprecatedEvents.keys) {
                if (deprecatedEvents[key]?.contains(eventName) == true) {
                    return key
                }
            }
            return null
        } catch (t: Throwable) {
            CrashShieldHandler.handleThrowable(t, this)
            return null
        }
    }

    private fun loadDeprecatedEvents() {
        if (CrashShieldHandler.isObjectCrashing(this)) {
            return
        }
        try {
            // No settings for this app id leaves the previous map and flag untouched.
            val settings = FetchedAppSettingsManager.queryAppSettings(
                FacebookSdk.getApplicationId(),
                false
            )
                ?: return
            // Reset the deprecated events hash map
            try {
                deprecatedEvents = HashMap<String, HashSet<String>>()
                val jsonArray = settings.redactedEvents ?: return
                if (jsonArray.length() == 0) {
                    return
                }
                for (i in 0 until jsonArray.length()) {
                    val jsonObject = jsonArray.getJSONObject(i)
                    val hasKey = jsonObject.has("key")
                    val hasValue = jsonObject.has("value")
                    // both of these keys have to be present
                    if (!hasKey || !hasValue) {
                        continue
                    }
                    val deprecatedKey = jsonObject.getString("key")
                    val deprecatedArray = jsonObject.getJSONArray("value")

                    // the key can't be null
                    if (deprecatedKey == null) {
                        continue
                    }

                    // A later entry with the same key replaces the earlier set rather than
                    // merging.
                    Utility.convertJSONArrayToHashSet(deprecatedArray)
                        ?.let { deprecatedEvents.put(deprecatedKey, it) }
                }
            } catch (ex: Exception) {
                // Swallow the exception
            }
        } catch (t: Throwable) {
            // Errors escaping the inner catch, such as a settings query failure, reach the shield
            // handler here.
            CrashShieldHandler.handleThrowable(t, this)
        }
    }
}
