/*
 * Identifies one screen instance; its key pairs screen start and end events for timing.
 */
package analytics.events

data class ScreenInfo(
    val screenName: String,
    val instanceId: Int,
    val type: ScreenType,
    val parentScreenName: String? = null,
    val parentInstanceId: Int? = null,
) {
    val key get() = "$screenName.$instanceId"
}
