package anr

import crash.CrashLog
import java.io.Serializable

/**
 * The type Suspicious anr info.
 * 의심 anr 정보
 * @property log 에러 로그 정보
 * @property pid Process ID
 */
class SuspiciousAnrInfo(
    private val log: CrashLog?,
    private val pid: Int
) : Serializable {

    /**
     * 에러 로그 정보
     * @return log
     */
    fun getLog(): CrashLog? {
        return log
    }

    /**
     * Process ID
     * @return pid
     */
    fun getPid(): Int {
        return pid
    }

    /**
     * 상등 여부 판단
     * @param other 비교할 객체
     * @return Boolean 상등 여부
     */
    override fun equals(other: Any?): Boolean {
        // Equal when log and pid are equal; hashCode uses the same two fields.
        if (this !== other) {
            if (other is SuspiciousAnrInfo) {
                if (this.log == other.log && pid == other.pid) {
                    return true
                }
            }
            return false
        }
        return true
    }

    /**
     * 인스턴스의 hash 값을 반환
     * @return Int 인스턴스 hash 코드
     */
    override fun hashCode(): Int {
        // A null log hashes to 0, so the result is then just pid.
        return log.hashCode() * 31 + pid.hashCode()
    }

    /**
     * 인스턴스 string 값 반환
     * @return pid,log 등의 정보 stringize
     */
    override fun toString(): String {
        return " pid = $pid, log = $log"
    }

    /**
     * Keep this value unless the serialized fields change. A mismatch makes earlier serialized
     * instances fail to deserialize.
     */
    companion object {
        // 객체 시리얼라이즈 구분 ID
        private const val serialVersionUID = 1L
    }
}
