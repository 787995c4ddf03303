/*
 * Records a screen view for "scene" events, then always sends the event's screen, category, action
 * and optional value to AnalyticsTracker.
 */
package app.localdata

fun logEvent(eventType: AnalyticsEvent, eventValue: String? = null) {
    if (eventType.eventCategory == "scene") {
        AnalyticsTracker.trackScreen(eventType.screenName)
    }

    AnalyticsTracker.sendEventWithLabel(
        eventType.screenName,
        eventType.eventCategory,
        eventType.eventAction,
        eventValue
    )
}
