/*
 * Checks that AppUtils.logEvent reaches Firebase Analytics through the default app that the
 * manifest's init provider created. The event must keep its name and carry a DebugMode parameter
 * of "false".
 */
package com.google.firebase

import app.localdata.AppUtils
import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.ktx.Firebase
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class FirebaseAtAppStartTest {
    /** The manifest's init provider has made the default app, so Firebase.analytics works as in SplashActivity. */
    @Test
    fun appEventsReachFirebaseAnalyticsWithTheirBundle() {
        val analytics = Firebase.analytics
        // Only the event name is passed here. The DebugMode parameter checked below is added by
        // logEvent.
        AppUtils.logEvent(analytics, "LoginPageOpen")

        val event = analytics.events.last()
        assertEquals("LoginPageOpen", event.name)
        // DebugMode is stored as a string, so it is compared with "false" rather than with a
        // Boolean.
        assertEquals("false", event.params?.getString("DebugMode"))
    }
}
