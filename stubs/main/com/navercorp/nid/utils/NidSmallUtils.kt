/* Stand-ins for small sign-in SDK helpers (the SDK is not served here). */
package com.navercorp.nid.utils

import com.navercorp.nid.NidAppContext

object NidNetworkUtil {
    @JvmStatic fun isDataConnected(): Boolean = NetworkState.getNetworkState(NidAppContext.ctx) != "none"
}

object NidSystemInfo {
    /** Whether the app runs under battery optimisation (accounts are then removed without waiting). */
    @JvmStatic fun isBatteryOptimization(): Boolean = false
}

object NidTimestamp {
    /** Epoch seconds. */
    @JvmStatic fun current(): Long = System.currentTimeMillis() / 1000
}
