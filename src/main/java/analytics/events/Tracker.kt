/*
 * Keeps one process-wide tracker, created only by a successful initialize, whose instance owns an
 * event sender, a heartbeat sender and a dispatcher queue fed by the event sender. The companion
 * functions are the entry points: session, screen, conversion and custom events each check
 * sampling through TrackerSdk, build a parameter map, wrap it in a LogPayload and pass it to
 * dispatchEvent. initialize must succeed first. Before that, most calls log and return, and any
 * payload is dropped because instance is null. stopSession stores the previous-session record that
 * the next startSession reads. The first startSession also wires the install-referrer open events.
 */
package analytics.events

import android.content.Context
import android.os.SystemClock
import app.delivery.EventDelivery
import app.delivery.EventDispatcher
import app.delivery.HeartbeatDelivery
import app.event.PreviousSessionInfo
import app.network.Transport
import app.network.UrlConnectionTransport
import kotlin.concurrent.thread
import nlog.event.EventType
import nlog.event.LogEvent
import nlog.event.LogPayload
import telemetry.core.InstallReferrerFetcher
import telemetry.core.InstallReferrerFetcher.InstallReferrerCallback
import telemetry.core.InstallReferrerFetcher.InstallReferrerInfo
import telemetry.core.TrackerLogger
import telemetry.core.TrackerPreferences
import java.util.Locale
import java.util.UUID

class Tracker private constructor(
    private val context: Context,
    private val networkClient: Transport,
) {
    /**
     * Posts regular events; the dispatcher hands queued payloads to it.
     */
    private val eventSender: EventDelivery
    /**
     * Started by startSession and stopped by stopSession, so it runs only while a session is open.
     */
    private val heartbeatSender: HeartbeatDelivery
    private val dispatcher: EventDispatcher
    /**
     * Start times of open screens in elapsedRealtime milliseconds, keyed by ScreenInfo.key;
     * onScreenEnd removes the entry to compute duration.
     */
    private val screenStartTimes = mutableMapOf<String, Long>()

    /**
     * baseUrl comes from TrackerSdk, so TrackerSdk.init must run before this constructor, as
     * initialize does. Both workers start here, so the instance accepts events as soon as it
     * exists.
     */
    init {
        val baseUrl = TrackerSdk.getInstance().baseUrl
        TrackerLogger.instance.info(tag, "using collector $baseUrl")
        eventSender = EventDelivery(context, baseUrl, "/event", networkClient)
        heartbeatSender = HeartbeatDelivery(context, baseUrl, "/heartbeat", networkClient)
        dispatcher = EventDispatcher(context, eventSender)
        eventSender.start()
        dispatcher.start()
    }

    /**
     * Enqueue failures are logged and swallowed, so a tracking error never propagates into the
     * calling app code.
     */
    private fun dispatchEvent(log: LogPayload) {
        try {
            dispatcher.enqueue(log)
        } catch (e: Exception) {
            TrackerLogger.instance.error(tag, "failed to offer event to dispatcher.", e)
        }
    }

    companion object {
        private const val maxServiceIdLength = 100

        private val tag = Tracker::class.java.simpleName
        private var instance: Tracker? = null
        /**
         * Makes startSession run setupLifecycle only on its first successful call in the process.
         */
        private var lifecycleSetUp : Boolean = false
        fun getInstance(): Tracker? {
            return instance
        }


        /**
         * Sends app_first_adid at most once, and only after an ad ID has been obtained. The
         * preference flag is set even if logConversion drops the event for sampling, so it is not
         * retried.
         */
        private fun logFirstAdid() {
            val nTrackerContext = TrackerSdk.getInstance()
            val trackerPreferences = TrackerPreferences.instance
            if (!trackerPreferences.isAdIdCollected && nTrackerContext.adid.isNotEmpty()) {
                logConversion("app_first_adid", null)
                trackerPreferences.isAdIdCollected = true
            }
        }

        /**
         * Idempotent after success: a second call only re-inits preferences and returns. An
         * invalid appID, such as "   " or a 101-character string, leaves instance null. An
         * exception from SDK init or construction also resets instance to null, so isInitialized
         * stays false.
         */
        @Synchronized
        fun initialize(
            context: Context?,
            appID: String,
            corp: String,
            service: String,
            phase: Phase,
            loggingOptions: Set<LoggingOption>,
            networkClient: Transport?,
        ) {
            if (context == null) {
                TrackerLogger.instance.error(tag, "NTracker initialize fail. Context is null.")
                return
            }
            // Keeps the application context, not the caller's context, in the long-lived
            // singleton.
            val application = context.applicationContext ?: return
            TrackerPreferences.instance.init(application)
            if (instance != null) {
                TrackerLogger.instance.debug(tag, "NTracker is already initialized.")
                return
            }
            val adType = if (TrackerSdk.getInstance().isExtension) "external" else "internal"
            TrackerLogger.instance.run {
                info(tag, "-- NTracker SDK Info ------------")
                info(tag, "- version : 2.5.2 ($adType)")
                info(tag, "- appID :  $appID (corp: $corp, service: $service)")
                info(tag, "- phase : ${phase.label}")
                info(tag, "- network : ${if (networkClient == null) "default" else "custom"}")
                // Ordinals follow declaration order, e.g. {COLLECT_ADID, DISABLE_APP_LIFECYCLE}
                // prints "1, 5", so reordering LoggingOption changes this output.
                info(tag, "- options : ${loggingOptions.map { it.ordinal }.joinToString()}")
                info(tag, "---------------------------------")
                if (loggingOptions.contains(LoggingOption.DISABLE_APP_LIFECYCLE)) {
                    warnIfDebug(tag, "DISABLE_APP_LIFECYCLE")
                }
                if (loggingOptions.contains(LoggingOption.DISABLE_ADID)) {
                    warnIfDebug(tag, "DISABLE_ADID")
                }
            }
            // Characters up to space, including the empty string, are trimmed, so blank IDs fail
            // here.
            if (appID.trim { it <= ' ' }.isEmpty()) {
                TrackerLogger.instance.error(tag, "NTracker initialize fail. Service ID is invalid.")
                return
            } else if (appID.isEmpty()) {
                TrackerLogger.instance.error(tag, "NTracker initialize fail. Service ID is empty.")
                return
            } else if (appID.length > maxServiceIdLength) {
                TrackerLogger.instance.error(tag, "NTracker initialize fail. Service ID exceeds $maxServiceIdLength characters.")
                return
            }
            try {
                TrackerSdk.getInstance().init(application, appID, corp, service, loggingOptions, phase)
                // A null networkClient falls back to UrlConnectionTransport.
                instance = Tracker(application, networkClient?: UrlConnectionTransport())
            } catch (t: Exception) {
                TrackerLogger.instance.error(tag, "NTracker initialization is failed. : ${t.message}")
                instance = null
            }
        }

        fun setDebugLogging(isDebugLogging: Boolean) {
            TrackerLogger.instance.setDebugEnabled(isDebugLogging)
        }

        fun getLoggingOptions(): Set<LoggingOption> {
            return TrackerSdk.getInstance().loggingOptions
        }

        fun isInitialized() : Boolean {
            return instance != null
        }

        /**
         * Runs inside the app set ID callback, so referrer events may be sent after this returns;
         * they use whatever instance holds at that time. Without extension mode, one sampled
         * APP_OPEN lifecycle event is sent with the referrer, using 0 for missing timestamps. In
         * extension mode, app_open conversions are sent instead.
         */
        @Synchronized
        fun setupLifecycle(nTrackerContext: TrackerSdk) {
            val context = nTrackerContext.appContext
            nTrackerContext.fetchAppSetId {
                val installReferrerCallback = if (!TrackerSdk.getInstance().isExtension) {
                    object : InstallReferrerCallback {
                        override fun onReferrerReceived(info: InstallReferrerInfo?) {
                            if (nTrackerContext.isSampled(EventType.APP_OPEN.type)) {
                                val log = LogEvent.AppOpen(
                                    info?.referrer,
                                    info?.clickTimeStamp ?: 0L,
                                    info?.installTimestamp ?: 0L
                                )
                                instance?.dispatchEvent(LogPayload(LogPayload.LogType.LIFECYCLE, nTrackerContext, log.toParams()))
                            }
                        }
                    }
                } else {
                    object : InstallReferrerCallback {
                        override fun onReferrerReceived(info: InstallReferrerInfo?) {
                            // A negative eventCount adds app_first_open before the regular
                            // app_open.
                            if (nTrackerContext.deviceInfo.eventCount < 0) {
                                logConversion("app_first_open", null)
                            }
                            logConversion("app_open", null)
                        }
                    }
                }
                InstallReferrerFetcher.instance.fetchReferrer(context, installReferrerCallback)
            }
        }

        /**
         * Before initialization the provider is discarded, not kept for later.
         */
        fun setCookieProvider(provider: CookieProvider) {
            if (!isInitialized()) {
                TrackerLogger.instance.debug(tag, "NTracker is not initialized. Cannot set Cookie Provider")
            } else {
                val tSdk = TrackerSdk.getInstance()
                tSdk.setCookieProvider(provider)
            }
        }

        /**
         * No initialization check; the property goes straight to TrackerSdk.
         */
        fun setCustomAttribute(name: String, value: Any?) {
            TrackerSdk.getInstance().setCustomProperty(name, value)
        }

        @Synchronized
        fun onScreenStart(screen: ScreenInfo) {
            // Recorded even if SCREEN_START is not sampled, so a sampled SCREEN_END still gets a
            // duration. For example, "Home" with instanceId 2 is stored under "Home.2".
            instance?.screenStartTimes[screen.key] = SystemClock.elapsedRealtime()
            val tSdk = TrackerSdk.getInstance()
            if (tSdk.isSampled(EventType.SCREEN_START.type)) {
                val log = LogEvent.ScreenStart(screen)
                instance?.dispatchEvent(LogPayload(LogPayload.LogType.LIFECYCLE, tSdk, log.toParams()))
            }
        }

        /**
         * Order matters: lifecycle wiring happens once, then the session ID is updated before the
         * SESSION_START payload is built from tSdk. Only then does the heartbeat start. On any
         * exception, stopSession tears the session down. This re-entry works because both methods
         * lock the same companion monitor.
         */
        @Synchronized
        fun startSession(activityName: String) {
            TrackerLogger.instance.infoIfDebug(tag, "START NTracker : activity=$activityName")
            if(!isInitialized()) {
                return
            }
            try {
                val tSdk = TrackerSdk.getInstance()
                if (!lifecycleSetUp) {
                    lifecycleSetUp = true;
                    setupLifecycle(tSdk)
                }
                tSdk.updateSessionId()
                if (tSdk.isExtension) {
                    // The ad ID refresh runs off the calling thread. logFirstAdid then runs right
                    // after it, so the first ad ID conversion can be sent as soon as an ID is
                    // known.
                    thread {
                        tSdk.updateAdid()
                        logFirstAdid()
                    }
                }
                if (tSdk.isSampled(EventType.SESSION_START.type)
                    && !tSdk.loggingOptions.contains(LoggingOption.DISABLE_APP_LIFECYCLE)
                ) {
                    // Written by the previous stopSession; it links the new session to the last
                    // one.
                    val previous = TrackerPreferences.instance.previousSessionInfo
                    val log = LogEvent.SessionStart(activityName, previous)
                    instance?.dispatchEvent(LogPayload(LogPayload.LogType.LIFECYCLE, tSdk, log.toParams()))
                }
                instance?.heartbeatSender?.start()
            } catch (t: Exception) {
                TrackerLogger.instance.error(tag, "failed to start NTracker.", t)
                stopSession()
            }
            TrackerLogger.instance.infoIfDebug(tag, "NTracker is started.")
        }

        @Synchronized
        fun onScreenEnd(screen: ScreenInfo) {
            // The entry is removed even if SCREEN_END is not sampled, so stale start times do not
            // pile up.
            val startTime = instance?.screenStartTimes?.remove(screen.key)
            val tSdk = TrackerSdk.getInstance()
            if (tSdk.isSampled(EventType.SCREEN_END.type)) {
                // -1 marks an end with no matching start. Otherwise, a start at 10000 ms and an
                // end at 12500 ms gives 2500.
                val elapsed = if (startTime == null) -1L else SystemClock.elapsedRealtime() - startTime
                val log = LogEvent.ScreenStop(screen, elapsed)
                instance?.dispatchEvent(LogPayload(LogPayload.LogType.LIFECYCLE, tSdk, log.toParams()))
            }
        }

        @Synchronized
        fun stopSession(activityName: String = "") {
            TrackerLogger.instance.infoIfDebug(tag, "STOP NTracker : activity=$activityName")
            // Without this check a stop before initialize would read the unset SDK state and log
            // "failed to stop NTracker." on every stop. Compare startSession.
            if (!isInitialized()) {
                return
            }
            try {
                val tSdk = TrackerSdk.getInstance()
                if (tSdk.isExtension) {
                    // Gives an ad ID obtained during the session a second chance to log
                    // app_first_adid.
                    logFirstAdid()
                }
                tSdk.checkIabEnabled()
                if (tSdk.isSampled(EventType.SESSION_END.type)
                    && !tSdk.loggingOptions.contains(LoggingOption.DISABLE_APP_LIFECYCLE)
                ) {
                    val elapsedSeconds = tSdk.elapsedSeconds
                    val sessionEnd = LogEvent.SessionEnd(elapsedSeconds, tSdk.eventCountSinceStart, activityName)
                    val log = LogPayload(LogPayload.LogType.LIFECYCLE, tSdk, sessionEnd.toParams())
                    instance?.dispatchEvent(log)
                    // Uses the payload's createdAt, so the stored session end matches the sent
                    // event. It is saved only when SESSION_END is sampled and lifecycle logging is
                    // enabled.
                    val startInfo = PreviousSessionInfo(tSdk.sessionId,  log.createdAt, elapsedSeconds, PreviousSessionInfo.SessionType.SESSION_END)
                    TrackerPreferences.instance.previousSessionInfo = startInfo
                }
                instance?.heartbeatSender?.stop()
            } catch (t: Exception) {
                TrackerLogger.instance.error(tag, "failed to stop NTracker. ", t)
            }
            TrackerLogger.instance.infoIfDebug(tag, "NTracker is stopped.")
        }

        /**
         * Sampling is keyed by the conversion name itself, for example "app_open".
         */
        fun logConversion(name: String, map: Map<String, Any>?) {
            if (!isInitialized()) {
                TrackerLogger.instance.error(tag, "NTrackerExt not initialized, failed to send Log. ($name)")
                return
            }
            val nTrackerContext = TrackerSdk.getInstance()
            if (!nTrackerContext.isSampled(name)) {
                return
            }
            val clickIdParams = TrackerPreferences.instance.clickIdParams
            // listOfNotNull drops the attribution pair when click ID parameters are null or empty,
            // so the key is absent rather than empty.
            val sourceInfo = listOfNotNull(
                "evt_ts" to System.currentTimeMillis(),
                "evt_key" to UUID.randomUUID().toString().lowercase(Locale.ROOT),
                "evt_source" to "ntracker",
                "type" to "custom.conversion",
                "conv_type" to name,
                clickIdParams?.let { if (it.isNotEmpty()) ("attribution_info" to clickIdParams) else null }
            ).toMap()
            // Keys in sourceInfo win over caller keys. A caller's "type" entry, for example,
            // becomes "custom.conversion".
            val processedMap = map?.plus(sourceInfo) ?: sourceInfo
            instance?.dispatchEvent(LogPayload(
                LogPayload.LogType.EVENT,
                nTrackerContext,
                processedMap,
                mapOf("na.site_id" to nTrackerContext.appID)))
        }

        fun logEvent(
            parameters: Map<String, Any>,
            logType: LogPayload.LogType,
            tags: Map<String, Any>?,
            extraEnvParameters: List<EventParameter>?,
            immediate: Boolean,
        ) {
            if (!isInitialized()) {
                TrackerLogger.instance.run {
                    error(tag, "NTracker not initialized, failed to logEvent")
                    error(tag, parameters.toString())
                }
                return
            }
            // A non-string type, such as 5, is rejected exactly like a missing one. The string
            // also selects the sampling rule.
            val type = parameters["type"] as? String
            if (type == null) {
                TrackerLogger.instance.error(tag, "parameter map must have 'type' key.")
                return
            }
            val nTrackerContext = TrackerSdk.getInstance()
            if (!nTrackerContext.isSampled(type)) {
                return
            }
            // Tags, extra environment parameters and the immediate flag are passed to LogPayload
            // unchanged.
            instance?.dispatchEvent(LogPayload(logType, nTrackerContext, parameters, tags, extraEnvParameters, immediate))
        }
    }

}
