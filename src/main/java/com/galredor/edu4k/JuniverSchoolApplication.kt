package com.galredor.edu4k

import analytics.events.ScreenLifecycleTracker
import android.app.Application
import app.localdata.AnalyticsTracker
import app.ui.AppGlobals
import com.navercorp.nid.NidAppContext

/**
 * The app's Application (manifest android:name): makes the app context reachable through
 * [AppGlobals.appContext] and the sign-in helpers before any screen starts.
 */
class JuniverSchoolApplication : Application() {
    override fun onCreate() {
        super.onCreate()
        AppGlobals.appContext = applicationContext
        NidAppContext.init(applicationContext)
        // analytics: start the tracker, then follow activities for sessions and screens
        AnalyticsTracker.initialize(this)
        ScreenLifecycleTracker(this)
    }
}
