package telemetry.core

/*
* 여기에는 앱 버전 및 os 버전이 변경될 때만 값이 제공됩니다.
* 그렇지 않으면 null
*/

data class EnvironmentInfo(
    internal val appVersion: String?,
    internal val osVersion: String?
) {
    /**
     * A field prints as null when that version did not change.
     */
    override fun toString(): String {
        return "EnvirnomentInfo(appVersion=$appVersion, osVersion=$osVersion)"
    }
}
