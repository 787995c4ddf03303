/*
 * Names each lifecycle event with the string sent as its "type" value in log parameters.
 */
package nlog.event

enum class EventType(val type: String) {
    APP_OPEN("app_open"),
    SESSION_START("session_start"),
    SESSION_END("session_end"),
    SCREEN_START("screen_start"),
    SCREEN_END("screen_end"),
    HEARTBEAT("heartbeat")
}
