package app.localdata

import analytics.events.ActionEvent
import analytics.events.Analytics
import analytics.events.LoggingOption
import analytics.events.Phase
import analytics.events.ScreenViewEvent
import analytics.events.TimingEvent
import android.content.Context
import com.galredor.edu4k.BuildConfig
import com.galredor.edu4k.R

/**
 * 분석 이벤트 추적
 */

object AnalyticsTracker {

    /**
     * Starts the tracker with the app's settings (res/values/strings_analytics.xml); the Application
     * calls it at launch. A debug build sends to the staging collector with the SDK's debug log on.
     * A repeated call does nothing once the tracker runs.
     */
    fun initialize(context: Context) {
        val debug = BuildConfig.BUILD_TYPE == "debug"
        Analytics.setLoggingEnabled(debug)
        Analytics.initialize(
            context,
            context.getString(R.string.analytics_app_id),
            context.getString(R.string.analytics_corp),
            context.getString(R.string.analytics_service),
            if (debug) Phase.DEBUG else Phase.RELEASE,
            setOf(LoggingOption.COLLECT_SCREEN_LIFECYCLE)
        )
    }

    fun trackScreen(screenName: String) {
        Analytics.logEvent(
            ScreenViewEvent(screenName = screenName)
        )
    }

    fun sendEvent(screenName: String, eventCategory: String, eventAction: String) {
        Analytics.logEvent(
            ActionEvent(screenName, eventCategory, eventAction)
        )
    }

    /**
     * The Long is passed to TimingEvent unchanged as its time, so the caller sets the unit.
     */
    fun sendEventWithValue(
        screenName: String,
        eventCategory: String,
        eventAction: String,
        time: Long
    ) {
        Analytics.logEvent(
            TimingEvent(screenName, eventCategory, eventAction, time)
        )
    }

    /**
     * 아무 작업도 하지 않음
     */
    fun release() {
    }

    /**
     * 이벤트 전송
     *
     * @param screenName    화면 이름
     * @param eventCategory 카테고리
     * @param eventAction   액션
     * @param label         라벨
     */
    fun sendEventWithLabel(
        screenName: String,
        eventCategory: String,
        eventAction: String,
        label: String?
    ) {
        // 라벨이 없으면 라벨 없이 전송
        if (label != null) {
            // Sent only with a non-null label.
            Analytics.logEvent(
                ActionEvent(screenName, eventCategory, eventAction, label)
            )
        } else {
            // A null label falls back to the three-argument ActionEvent rather than passing null.
            sendEvent(screenName, eventCategory, eventAction)
        }
    }
}
