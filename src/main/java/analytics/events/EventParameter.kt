/*
 * One key-value pair that callers add to a logged event.
 */
package analytics.events

interface EventParameter {
    val key: String
    val value: Any
}
