/* Stand-in for the sign-in SDK's log helper (the SDK is not served here): android.util.Log underneath. */
package com.navercorp.nid.log

import android.util.Log

object NidLog {
    @JvmStatic fun d(tag: String, msg: String) { Log.d(tag, msg) }
    @JvmStatic fun e(tag: String, msg: String) { Log.e(tag, msg) }
    @JvmStatic fun e(tag: String, e: Exception) { Log.e(tag, e.message, e) }
    @JvmStatic fun w(tag: String, e: Throwable) { Log.w(tag, e) }
}
