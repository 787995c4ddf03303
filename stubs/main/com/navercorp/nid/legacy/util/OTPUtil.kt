/* Stand-in for the sign-in SDK's OTP helper (the SDK is not served here): this app registers no OTP. */
package com.navercorp.nid.legacy.util

import android.content.Context

object OTPUtil {
    @JvmStatic fun getOTP(ctx: Context): String? = null
}
