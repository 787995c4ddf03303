/*
 * Screen view event; its map holds fixed type and send-type entries plus the screen name.
 */
package analytics.events

data class ScreenViewEvent (
        val screenName: String
): AnalyticsEvent {
    override val parameters: Map<String, Any>
        get() = mapOf(
            "type" to "screenview",
            "nlog_send_type" to 1,
            "screen_name" to screenName
        )

    override fun toString(): String = "ScreenView(screenName=$screenName)"
}
