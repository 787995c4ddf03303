package com.galredor.edu4k

import android.app.Application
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
    }
}
