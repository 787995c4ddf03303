/*
 * Routes addSuppressed to Throwable.addSuppressed when the Android SDK level, read by reflection,
 * is 19 or higher or cannot be known, and otherwise to the inherited SuppressionHelper handling.
 */
package app.compat

import app.throwable.SuppressionHelper

/**
 * Android のバージョンごとの互換処理を行うクラスです。
 */
open class SuppressionStrategy : SuppressionHelper() {

    private fun isApiAtLeast(version: Int): Boolean {
        val base = VersionHolder.sdkInt ?: return true // SDKバージョンが取得できない場合は対象とみなす
        return base >= version
    }

    override fun addSuppressed(cause: Throwable, exception: Throwable) {
        if (isApiAtLeast(19)) {
            cause.addSuppressed(exception)
        } else {
            super.addSuppressed(cause, exception)
        }
    }

    private object VersionHolder {
        /**
         * Read once, when the object is first used: a missing class, a failed read, a non-Int
         * value or a value of zero or below all become null.
         */
        val sdkInt: Int? = run {
            try {
                Class.forName("android.os.Build\$VERSION")
                        .getField("SDK_INT")
                        .get(null) as? Int
            } catch (ignored: Throwable) {
                null
            }
        }?.takeIf { it > 0 }
    }
}
