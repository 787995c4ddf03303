package app.firebase

import com.google.firebase.FirebaseApp
import com.google.firebase.analytics.FirebaseAnalytics

/** The Firebase Analytics instance of a Firebase app. */
object FirebaseAnalyticsProvider {
    fun getAnalytics(app: FirebaseApp): FirebaseAnalytics = FirebaseAnalytics.getInstance(app.applicationContext)
}
