/* Stand-in for the sign-in SDK's app helpers (the SDK is not served here). */
package com.navercorp.nid.utils

import android.content.Context
import com.navercorp.nid.NidConstants

object AppUtil {
    /** Whether this is the Naver app itself (never, for this app). */
    @JvmStatic fun isNaverApp(ctx: Context): Boolean = ctx.packageName in NidConstants.naverappPackageNameList

    @JvmStatic fun getApplicationName(ctx: Context): String? = ctx.packageName
}
