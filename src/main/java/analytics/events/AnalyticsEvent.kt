/*
 * Contract for events, each exposing the key-value map to log.
 */
package analytics.events

interface AnalyticsEvent {
    val parameters: Map<String, Any>
}
