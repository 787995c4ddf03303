package com.galredor.edu4k

import analytics.events.ScreenLifecycleTracker
import android.app.Application
import app.localdata.AnalyticsTracker
import app.localdata.LoginStateManager
import app.logger.AppLogger
import app.ui.AppGlobals
import com.navercorp.nid.NidAppContext

/**
 * The app's Application (manifest android:name): makes the app context reachable through
 * [AppGlobals.appContext] and the sign-in helpers, and starts the crash/log SDK, before any screen starts.
 */
class JuniverSchoolApplication : Application() {
    override fun onCreate() {
        super.onCreate()
        AppGlobals.appContext = applicationContext
        NidAppContext.init(applicationContext)
        // the app-wide sign-in listener: a logout anywhere clears the chosen kid and the cached profile
        LoginStateManager.register()
        startCrashLog()
        // analytics: start the tracker, then follow activities for sessions and screens
        AnalyticsTracker.initialize(this)
        ScreenLifecycleTracker(this)
    }

    /**
     * The crash/log SDK: init first (the Builder reads its context), then the Builder, which starts the ANR
     * watchdog. Report server, project token and version are the values the README names.
     */
    private fun startCrashLog() {
        AppLogger.init(this)
        AppLogger.Builder(REPORT_SERVER, REPORT_PROJECT, packageManager.getPackageInfo(packageName, 0).versionName ?: "").build()
    }

    companion object {
        const val REPORT_SERVER = "https://nelo2-col.navercorp.com/_store"
        const val REPORT_PROJECT = "edu4k"
    }
}
