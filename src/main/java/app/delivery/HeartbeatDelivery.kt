/*
 * One scheduler thread runs beat at a fixed delay; start and stop are synchronized on the instance
 * and share the executor field, which is null whenever no schedule runs. Each beat records the
 * session before the sampling check, so unsampled beats still count and still refresh the record.
 * The request goes through the Transport synchronously on that scheduler thread.
 */
package app.delivery

import analytics.events.TrackerSdk
import android.content.Context
import app.event.PreviousSessionInfo
import app.network.HttpRequest
import app.network.Transport
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.TimeUnit
import nlog.event.EventType
import nlog.event.LogEvent
import nlog.event.LogPayload
import org.json.JSONArray
import telemetry.core.TrackerLogger
import telemetry.core.TrackerPreferences

/**
 * Sends a heartbeat to urlHost + urlPath while a session is open: Tracker.startSession starts it and
 * Tracker.stopSession stops it. The first beat goes out at start, then one every [INTERVAL_MS].
 * Each beat counts into the session's heartbeat_cnt and stores the session as a HEARTBEAT
 * previous-session record, so a process killed without session_end is still reported by the next
 * session_start. A beat that fails is not queued: the next one supersedes it.
 */
class HeartbeatDelivery(
    context: Context,
    private val urlHost: String,
    private val urlPath: String,
    private val networkClient: Transport
) {
    /**
     * A new executor is made at each start, since a shut-down executor cannot be reused.
     */
    private var executor: ScheduledExecutorService? = null

    /** Repeated calls while running are no-ops. */
    @Synchronized
    fun start() {
        if (executor != null) return
        executor = Executors.newSingleThreadScheduledExecutor().also {
            // Fixed delay counts from the end of a beat: a send taking 5 s puts the next beat 65 s
            // after the previous start.
            it.scheduleWithFixedDelay({ beat() }, 0L, INTERVAL_MS, TimeUnit.MILLISECONDS)
        }
        TrackerLogger.debug(TAG, "heartbeat started")
    }

    @Synchronized
    fun stop() {
        // shutdownNow attempts to interrupt a running beat and drops the pending one; a second
        // stop finds executor null and only logs.
        executor?.shutdownNow()
        executor = null
        TrackerLogger.debug(TAG, "heartbeat stopped")
    }

    private fun beat() {
        try {
            val sdk = TrackerSdk.getInstance()
            sdk.incrementEventCount()
            // Rewritten on every beat, so the stored record is at most about one interval old when
            // the process dies.
            TrackerPreferences.previousSessionInfo = PreviousSessionInfo(
                sdk.sessionId, System.currentTimeMillis(), sdk.elapsedSeconds, PreviousSessionInfo.SessionType.HEARTBEAT
            )
            if (!sdk.isSampled(EventType.HEARTBEAT.type)) return
            val event = LogEvent.Heartbeat(sdk.deviceInfo.environmentInfo.appVersion).toParams()
            // A null payload skips the send while the count and record above stay.
            val json = LogPayload(LogPayload.LogType.LIFECYCLE, sdk, event, isHeartbeat = true).toJson() ?: return
            val request = HttpRequest(
                urlHost, urlPath, sdk.getHeaders(LogCache.LogType.EVENT).toMutableMap(),
                HttpRequest.serializeEvents(JSONArray().put(json))
            )
            request.compress()
            val response = networkClient.send(request)
            if (!response.isSuccess()) {
                TrackerLogger.debug(TAG, "heartbeat failed : ${response.getErrorMessage()}")
            }
        } catch (e: Exception) {
            // A failing beat must not end the schedule, which stops at the first exception.
            TrackerLogger.error(TAG, "heartbeat failed", e)
        }
    }

    companion object {
        private val TAG = HeartbeatDelivery::class.java.simpleName
        /** The beat interval: the tree does not state one, so one minute is chosen here. */
        const val INTERVAL_MS = 60_000L
    }
}
