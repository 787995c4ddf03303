/*
 * Wraps one stored telemetry event (a JSON object string with a timestamp, a storage id and a
 * failed flag) and turns batches of them into a JSON array for upload. The factories create and
 * fromBytes reject empty or oversized data by returning null, and fromBytes stamps the current
 * time and leaves the id unset. toJSONArray reparses each pending entry and adds a shared send_ts
 * and retry markers. It flags entries it cannot use through isUploading, so later batches skip
 * them.
 */
package app.event

import org.json.JSONArray
import org.json.JSONObject
import telemetry.core.TrackerLogger
import java.nio.charset.Charset

/**
 * An entryId of -1 means no id has been assigned yet; it is volatile so a value written by one
 * thread is seen by others.
 */
class EventEntry private constructor(val timestamp: Long, val data: String, @field:Volatile var entryId: Long, var failed: Boolean) {

    /**
     * Set to true only inside toJSONArray, for entries whose data is not a usable JSON object;
     * once true, toJSONArray leaves the entry out of every later array.
     */
    @Volatile
    var isUploading: Boolean = false
        private set

    /**
     * Any id of 0 or more counts as assigned.
     */
    val hasId: Boolean
        get() = entryId > -1L

    companion object {
        private val TAG = EventEntry::class.java.simpleName
        val CHARSET = Charset.forName("utf-8")
        private const val MAX_EVENT_BYTES = 100 * 1024 // 100kB

        fun create(timestamp: Long, data: String?, entryId: Long, failed: Boolean): EventEntry? {
            if (data == null || data.isEmpty()) {
                TrackerLogger.debug(TAG, "data is empty.")
                return null
            }
            // Here the limit applies to data.length, the count of UTF-16 chars, so 102400 chars
            // pass and 102401 return null.
            if (data.length > MAX_EVENT_BYTES) {
                TrackerLogger.debug(TAG, "bytes is too long.")
                return null
            }
            return EventEntry(timestamp, data, entryId, failed)
        }

        fun fromBytes(bytes: ByteArray?): EventEntry? {
            if (bytes == null) {
                TrackerLogger.debug(TAG, "bytes is null.")
                return null
            }
            if (bytes.size > MAX_EVENT_BYTES) {
                TrackerLogger.debug(TAG, "bytes is too long.")
                return null
            }
            // Decodes as UTF-8 and goes through create, so an empty array also yields null; the
            // timestamp is the decoding time and -1 marks no id.
            return create(System.currentTimeMillis(), String(bytes, charset = CHARSET), -1, false)
        }

        fun toJSONArray(entries: List<EventEntry>): JSONArray {
            val jsonArray = JSONArray()
            // One send time is shared by every entry in this batch, and it is never below the
            // constant floor.
            val sendTs = maxOf(System.currentTimeMillis(), 2222222222L)

            for (entry in entries) {
                // 送信済みのエントリは除外
                if (entry.isUploading) {
                    continue
                }
                // イベントエントリの[EventEntry.data]はJSONオブジェクトの文字列表現で実装されている
                // よってJSONオブジェクトとして再構築することでヘッダーを追加及び変更できるようにする
                val eventBytes = entry.data

                try {
                    // JSONへの変換ができない場合はそのようなデータは送信しないものとみなし、アップロード完了にする
                    val logJson = JSONObject(eventBytes)
                    // An empty object such as {} is treated as unusable and flagged rather than
                    // sent.
                    if (logJson.length() > 0) {
                        logJson.put("send_ts", sendTs)

                        // 失敗したエントリの場合evtsキーの中のオブジェクトにnlog_retryを付与
                        if (entry.failed) {
                            // A failed entry whose data lacks evts, or whose evts is not an array,
                            // throws here and ends in the catch block, so it is flagged and
                            // dropped.
                            val evts = logJson.get("evts") as JSONArray
                            for (i in 0 until evts.length()) {
                                evts.getJSONObject(i).put("nlog_retry", 1)
                            }
                        }
                        // Only the rebuilt object gets send_ts and nlog_retry; entry.data itself
                        // is unchanged, so the same entry produces a fresh object on a later call.
                        jsonArray.put(logJson)
                    } else {
                        entry.isUploading = true
                        TrackerLogger.error(TAG, "entry object is invalid.")
                    }
                } catch (e: Exception) {
                    entry.isUploading = true
                    TrackerLogger.warnIfDebug(TAG, "invalid bytes of event received. ignore it.", e)
                }
            }
            TrackerLogger.debug(TAG, "toJSONArray : ${jsonArray.length()}")
            return jsonArray
        }
    }
}
