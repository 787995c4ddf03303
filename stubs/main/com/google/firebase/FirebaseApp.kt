// Stand-in for com.google.firebase.FirebaseApp (firebase-common, not served): one default app per process.
// The SDK's init provider makes it at process start; here it is made on first use from the running
// application (ActivityThread.currentApplication()), which is the same moment for the app's callers.
package com.google.firebase

import android.app.ActivityThread
import android.content.Context

class FirebaseApp private constructor(val applicationContext: Context) {

    val name: String get() = DEFAULT_APP_NAME

    companion object {
        const val DEFAULT_APP_NAME = "[DEFAULT]"

        @Volatile
        private var default: FirebaseApp? = null

        /** The app of this application; a new application (each Robolectric test starts one) gets a new app. */
        @JvmStatic
        fun initializeApp(context: Context): FirebaseApp = synchronized(this) {
            val app = context.applicationContext ?: context
            // Never null here, and replaced for each new application. The SDK returns null when
            // resources give no options and keeps its first default.
            default?.takeIf { it.applicationContext === app } ?: FirebaseApp(app).also { default = it }
        }

        /** As the real SDK: throws when there is no app (no application running in this process). */
        @JvmStatic
        fun getInstance(): FirebaseApp = ActivityThread.currentApplication()?.let { initializeApp(it) }
            ?: default
            ?: throw IllegalStateException("Default FirebaseApp is not initialized in this process. Make sure to call FirebaseApp.initializeApp(Context) first.")
    }
}
