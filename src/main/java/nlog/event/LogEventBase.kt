/*
 * Contract for events that turn themselves into parameter maps.
 */
package nlog.event

/**
 * Base of the SDK's lifecycle events: each one yields the map stored as one entry of "evts".
 */
abstract class LogEventBase {
    abstract fun toParams(): Map<String, Any>
}
