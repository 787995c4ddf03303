/*
 * Wraps one event parameter map in the JSON envelope sent for logging, adding corp, service,
 * location, tool, user and environment sections. toJson builds the envelope under the instance
 * lock and gives the event a device-unique nlog_id from a sequence shared by all payloads; toBytes
 * encodes the result as UTF-8. Both companion counters are process-wide: one hands out sequence
 * numbers, the other limits how often init_ts is reported. A JSONException while building yields
 * null instead of a partial envelope.
 */
package nlog.event

import analytics.events.EventParameter
import analytics.events.Phase
import analytics.events.TrackerSdk
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import telemetry.core.NetworkInfoHelper
import java.nio.charset.Charset
import java.util.TimeZone
import java.util.concurrent.atomic.AtomicInteger

class LogPayload(
    val logType: LogType,
    private val nTrackerContext: TrackerSdk,
    private var event: Map<String, Any?>,
    private val tags: Map<String, Any?>? = null,
    private val extraEnvParameters: List<EventParameter>? = null,
    private val immediate: Boolean = true,
    private val isHeartbeat: Boolean = false,
    private val appID: String? = null,
    private val corp: String? = null,
    private val service: String? = null,
) {
    /**
     * Captured at construction; send_ts and evt_ts both derive from it, so a payload rebuilt later
     * still reports its creation time.
     */
    val createdAt = System.currentTimeMillis()
    /**
     * -1 means no sequence number yet; toJson assigns one on its first run and reuses it
     * afterwards, so a retried payload keeps the same nlog_id.
     */
    private var sequence: Int = -1

    val isImmediate: Boolean
        get() = immediate

    @Synchronized
    fun toJson(): JSONObject? {
        val data = JSONObject()

        var increased = false
        try {
            val context = nTrackerContext.appContext
            val device = nTrackerContext.deviceInfo

            data.put("corp", corp ?: nTrackerContext.nLogCorp)
            data.put("svc", service ?: nTrackerContext.nLogService)


            val location = when (nTrackerContext.phase) {
                Phase.RELEASE -> "korea_real/korea"
                else          -> "korea_test/korea"
            }
            data.put("location", location)

            tags?.let {
                data.put("svc_tags", JSONObject(it))
            }

            data.put("tool", toolInfo)
            // Never below the fixed floor 2222222222; a smaller createdAt is replaced by the
            // floor, and evt_ts below follows the same rule.
            data.put("send_ts", maxOf(createdAt, 2222222222L))

            val eventType = event["type"] as? String
            // Anonymous logs carry only the device id as user data; every other log type sends the
            // tracker's properties.
            if (logType == LogType.ANONYMOUS) {
                data.put(
                    "usr", JSONObject(
                        mapOf(
                            TrackerSdk.DataKey.DEVICEID.key to nTrackerContext.deviceId
                        )
                    )
                )
            } else {
                // Custom properties go with every event but heartbeats and "perf_" events; e.g.
                // "screenview" or a missing type carries them, "perf_load" leaves them out.
                val withCustomProperty = !isHeartbeat && (eventType == null || !eventType.startsWith("perf_"))
                data.put("usr", JSONObject(nTrackerContext.getProperties(withCustomProperty)))
            }

            var logEnvInitSeed = 0L

            // Without an initial seed, screenview/action/campaign events report it only the first time
            if (device.initialSeed > 0 || eventType == null || eventType !in setOf(
                    "screenview",
                    "action",
                    "campaign",
                ) || initCounter.incrementAndGet() <= 1
            ) {
                logEnvInitSeed = device.initialSeed
            }

            // When this payload names its own appID, that value becomes app_id and the tracker's
            // appID moves to parent_app_id; an extra app_ver parameter does the same for app_ver
            // and parent_app_ver.
            val actualAppId: String = appID ?: nTrackerContext.appID
            val extraAppId: String? = if (appID != null) nTrackerContext.appID else null
            val appVerParam = extraEnvParameters?.find { it.key == "app_ver" }
            val actualAppVer: Any = appVerParam?.value ?: device.appVersion
            val extraAppVer: String? = if (appVerParam != null) device.appVersion else null

            var env: Map<String, Any?> = listOfNotNull(
                "os_type"        to "android",
                "os_ver"         to device.osVersion,
                "device_type"    to device.screenLayoutSize,
                "device_model"   to device.model,
                "device_locale"  to device.locale,
                "device_sr"      to device.screenResolution,
                "device_pr"      to device.screenDensity,
                "app_id"         to actualAppId,
                "app_ver"        to actualAppVer,
                extraAppId?.let { "parent_app_id" to it },
                extraAppVer?.let { "parent_app_ver" to it },
                "timezone"       to TimeZone.getDefault().id,
                "mcc_mnc"        to device.carrier,
                "network_type"   to NetworkInfoHelper.getNetworkType(context),
                "init_ts"        to logEnvInitSeed,
                "platform_type"  to "app",
            ).toMap()

            // Extra parameters are added last, so any key they share with the built map, such as
            // app_ver, replaces the built value.
            env = env + (extraEnvParameters?.associate { it.key to it.value } ?: mapOf())
            data.put("env", JSONObject(env))

            // 단말 내에서만 고유하도록 id 만들기
            var nlogId = ""
            // increased records that this call took the number, so the catch block gives it back
            // only in that case.
            if (sequence < 0) {
                sequence = idCounter.incrementAndGet()
                increased = true
            }
            if (isHeartbeat) {
                nlogId = nTrackerContext.sessionId
            } else {
                // For example, sequence 42 gives the sessionId followed by ".000042"; heartbeats
                // use the bare sessionId instead.
                nlogId = nTrackerContext.sessionId + "." + sequence.toString().padStart(6, '0')
            }

            val events = JSONArray()

            events.put(
                JSONObject(
                    event + mapOf(
                        "nlog_id" to nlogId,
                        "evt_ts"  to maxOf(createdAt, 2222222222L)
                    )
                )
            )
            data.put("evts", events)
        } catch (e: JSONException) {
            // Returns the shared counter to its previous count, while this payload's sequence
            // keeps its value, so a later retry reuses it without taking a new number.
            if (increased) idCounter.decrementAndGet()
            return null
        }

        // The sequence wraps around after 99999, also when another payload stepped past it first
        if (idCounter.get() >= 99999) idCounter.set(0)
        return data
    }

    fun toBytes(): ByteArray? {
        return toJson()?.toString()?.toByteArray(Charset.forName("utf-8"))
    }

    /**
     * Within toJson only ANONYMOUS changes the output, by replacing user properties with the
     * device id.
     */
    enum class LogType {
        LIFECYCLE,
        EVENT,
        PERFORMANCE,
        ANONYMOUS
    }

    companion object {
        // NLog Sequence Id
        private val idCounter = AtomicInteger()

        private val initCounter = AtomicInteger()

        /**
         * Built once when the companion is first initialized, so the tool name reflects
         * isExtension at that moment.
         */
        private val toolInfo = JSONObject(
            mapOf(
                "name" to if (TrackerSdk.getInstance().isExtension) "nlog-sdk-ext-ad" else "nlog-sdk",
                "ver"  to "2.5.2",
            )
        )
    }
}
