/*
 * Static entry point whose companion methods forward configuration, user attributes and events to
 * Tracker. The initialize, logging and provider setters are synchronized on the companion, so they
 * cannot interleave with each other, while setUserProperty and logEvent are not synchronized.
 */
package analytics.events

import android.content.Context
import app.network.Transport
import nlog.event.LogPayload

class Analytics {

    companion object {

        @Synchronized
        fun initialize(
                context: Context?,
                appID: String,
                corp: String,
                service: String,
                phase: Phase = Phase.RELEASE,
                loggingOptions: Set<LoggingOption> = emptySet(),
                provider: Transport? = null
        ) {
            Tracker.initialize(context, appID, corp, service, phase, loggingOptions, provider)
        }

        @Synchronized
        fun setLoggingEnabled(enabled: Boolean) {
            Tracker.setDebugLogging(enabled)
        }

        @Synchronized
        fun setProvider(provider: CookieProvider) {
            Tracker.setCookieProvider(provider)
        }

        fun setUserProperty(name: String, value: String?) {
            Tracker.setCustomAttribute(name, value)
        }

        fun logEvent(
                event: AnalyticsEvent,
                tags: Map<String,Any>? = null,
                parameters: List<EventParameter>? = null,
                extraEnvParams: List<EventParameter>? = null,
                immediate: Boolean = true
        ) {
            // The map ends up under "svc_tags" and the list is merged into "env".
            // With null parameters the event's own map is sent unchanged.
            val params =
                parameters?.let {
                    // Map plus map builds a new map in which caller entries replace event entries
                    // with the same key, e.g. event screen_name=home plus parameter
                    // screen_name=cart sends cart; repeated keys in the list keep the last one.
                    event.parameters + parameters.associate { it.key to it.value }
                }
                        ?: event.parameters
            Tracker.logEvent(params, LogPayload.LogType.EVENT, tags, extraEnvParams, immediate)
        }
    }

}
