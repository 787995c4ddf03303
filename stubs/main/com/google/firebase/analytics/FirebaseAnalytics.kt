// Stand-in for com.google.firebase.analytics.FirebaseAnalytics (firebase-analytics, not served).
// Nothing is sent: each event is kept with its bundle (and written to logcat) where tests can read it.
package com.google.firebase.analytics

import android.content.Context
import android.os.Bundle
import android.util.Log

class FirebaseAnalytics private constructor() {

    /** An event as the app logged it. */
    data class LoggedEvent(val name: String, val params: Bundle?)

    /** The events logged so far, oldest first. */
    val events: MutableList<LoggedEvent> = java.util.Collections.synchronizedList(ArrayList())

    /** The current user id; null when cleared. */
    @Volatile
    var userId: String? = null
        private set

    /** The user properties set so far; a null value removes one. */
    val userProperties: MutableMap<String, String> = java.util.concurrent.ConcurrentHashMap()

    fun logEvent(name: String, params: Bundle?) {
        events.add(LoggedEvent(name, params?.let { Bundle(it) }))
        Log.d(TAG, "logEvent $name $params")
    }

    fun setUserId(id: String?) {
        userId = id
        Log.d(TAG, "setUserId $id")
    }

    fun setUserProperty(name: String, value: String?) {
        if (value == null) userProperties.remove(name) else userProperties[name] = value
    }

    companion object {
        private const val TAG = "FirebaseAnalytics"

        private var instance: FirebaseAnalytics? = null
        private var instanceApp: Context? = null

        /** One instance per application (each Robolectric test starts a new one, with no events yet). */
        @JvmStatic
        fun getInstance(context: Context): FirebaseAnalytics = synchronized(this) {
            val app = context.applicationContext ?: context
            // A different application gets a fresh instance, whereas the SDK keeps one instance
            // per process.
            instance?.takeIf { instanceApp === app } ?: FirebaseAnalytics().also { instance = it; instanceApp = app }
        }
    }
}
