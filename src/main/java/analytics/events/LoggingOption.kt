/*
 * Switches passed to initialize; their ordinals, not names, appear in the startup log.
 */
package analytics.events

enum class LoggingOption {
    COLLECT_IAB,
    COLLECT_ADID,
    DISABLE_ADID,
    COLLECT_ANDROIDID,
    COLLECT_NETWORK_URL_QUERY_STRING,
    DISABLE_APP_LIFECYCLE,
    COLLECT_SCREEN_LIFECYCLE
}
