/*
 * Decides per event type whether this client sends events, using sampling rates read once from
 * stored preferences when the object is built. isSampled combines a service-wide rate and optional
 * per-type rates and compares the result against the fixed samplingIndex.
 */
package app.event

import org.json.JSONObject
import telemetry.core.TrackerLogger
import telemetry.core.TrackerPreferences

class SamplingConfig(private val samplingIndex: Int) {

    private val defaultRate = 100
    /**
     * Stays 100 when no preferences are stored or when parsing fails before this value is read.
     */
    private var samplingRate = 100
    private var samplingInfos: Map<String, Int> = emptyMap()

    init {
        val samplingInfoStr = TrackerPreferences.samplingInfo
        if (samplingInfoStr.isNotEmpty()) {
            try {
                val sp = JSONObject(samplingInfoStr)
                // Read before the per-type list, so if the list is malformed the service rate from
                // this line is kept while samplingInfos stays empty.
                samplingRate = sp.getInt("samplingRate")
                if (sp.has("samplingInfos")) {
                    val infos = sp.getJSONArray("samplingInfos")
                    val infoMap: MutableMap<String, Int> = mutableMapOf()
                    for (i in 0 until infos.length()) {
                        val info = infos.getJSONObject(i)
                        val eventType = info.getString("eventType")
                        val rate = info.getInt("samplingRate")
                        // A repeated eventType keeps the rate of its last occurrence.
                        infoMap[eventType] = rate
                    }
                    samplingInfos = infoMap
                }
            } catch (e: Exception) {
                TrackerLogger.debug(TAG, "Failed to load sampling info. (${e.message})")
            }
        }
        TrackerLogger.debug(TAG, "Service Sampling Rate : $samplingRate")
        for (info in samplingInfos) {
            TrackerLogger.debug(TAG, "> Sampling : ${info.key} = ${info.value}")
        }
    }

    fun isSampled(eventType: String): Boolean {
        val rate = samplingInfos[eventType] ?: defaultRate
        // The lower of the two rates is the threshold. With index 42, service rate 50 and type
        // rate 30, 42 < 30 is false and the event is dropped; an unlisted type uses 100, so 42 <
        // 50 keeps it.
        return samplingIndex < minOf(rate, samplingRate)
    }

    companion object {
        private val TAG = SamplingConfig::class.java.simpleName
    }
}
