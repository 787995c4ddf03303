/*
 * Derives a client ID by hashing the device's Android ID with Md5Hash, and maps a device ID to a
 * sampling bucket.
 */
package telemetry.core

import android.annotation.SuppressLint
import android.content.Context
import android.provider.Settings

object ClientIdGenerator {
    val instance get() = this

    private val TAG = ClientIdGenerator::class.java.simpleName

    @SuppressLint("HardwareIds")
    private fun getHashedAndroidId(context: Context): String {
        val androidId: String = Settings.Secure.getString(context.contentResolver, "android_id")
        return Md5Hash.md5(androidId)
    }

    fun generateClientId(ctx: Context?): String {
        // A null context returns this marker, and an empty hash is replaced by the generation-fail
        // marker below, so the result is never empty.
        var result = "INVALID-CLIENT-ID"

        if (ctx == null) {
            return result
        }

        result = getHashedAndroidId(ctx)
        if (result.isEmpty()) {
            result = "CLIENT-ID_GENERATION-FAIL"
        }

        return result
    }

    fun computeSampleBucket(deviceId: String): Int {
        var bucket = Int.MAX_VALUE
        if (deviceId.isEmpty()) {
            return bucket
        }

        try {
            // The first three characters are read as hex and reduced mod 100. For example, "a3f…"
            // gives 0xa3f = 2623 and bucket 23. An empty or non-hex prefix leaves Int.MAX_VALUE,
            // which lies outside 0..99.
            bucket = Integer.parseInt(deviceId.take(3), 16) % 100
        } catch (e: RuntimeException) {
        }

        return bucket
    }

}
