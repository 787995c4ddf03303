/*
 * Timing event logged as a trace, whose parameter map is rebuilt from its fields on each read.
 */
package analytics.events

data class TimingEvent (
        val screenName: String,
        val category: String,
        val action: String,
        val time: Long
): AnalyticsEvent {
    /**
     * Start is fixed at 0 and end carries time unchanged, e.g. time=350 gives start 0, end 350.
     */
    override val parameters: Map<String, Any>
        get() = mapOf(
            "type" to "trace",
            "nlog_send_type" to 1,
            "screen_name" to screenName,
            "action_type" to category,
            "action_name" to action,
            "start" to 0,
            "end" to time
        )

    override fun toString(): String =
        "Timing(screenName=$screenName, category=$category, action=$action, time=$time)"
}
