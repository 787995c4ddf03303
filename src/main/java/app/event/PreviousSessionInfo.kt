/*
 * Holds what is recorded about the last session and converts it to and from a JSON string. toJson
 * and parse form a round trip through the keys sessionID, endTime, duration and type, and both
 * return null instead of throwing when conversion fails.
 */
package app.event

import org.json.JSONObject

data class PreviousSessionInfo(
    val sessionID: String,
    val endTime: Long,
    val duration: Long,
    val type: SessionType
) {
    enum class SessionType(val info: String) {
        SESSION_END("session_end"),
        HEARTBEAT("heartbeat")
    }

    fun toJson(): String? {
        return try {
            val sessionData = mapOf(
                "sessionID" to sessionID,
                "endTime" to endTime,
                "duration" to duration,
                "type" to type.info
            )
            JSONObject(sessionData).toString()
        } catch (_: Exception) {
            null
        }
    }

    companion object {
        /**
         * A missing key or a non-numeric time makes the JSON calls throw, which yields null; a
         * type string other than session_end, such as unknown, becomes HEARTBEAT.
         */
        fun parse(jsonString: String?): PreviousSessionInfo? {
            if (jsonString == null) return null
            return try {
                val json = JSONObject(jsonString)
                PreviousSessionInfo(
                    sessionID = json.getString("sessionID"),
                    endTime = json.getLong("endTime"),
                    duration = json.getLong("duration"),
                    type = if (json.getString("type") == SessionType.SESSION_END.info) {
                        SessionType.SESSION_END
                    } else {
                        SessionType.HEARTBEAT
                    }
                )
            } catch (_: Exception) {
                null
            }
        }
    }
}
