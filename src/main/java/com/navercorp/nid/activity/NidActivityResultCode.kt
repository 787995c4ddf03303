/*
 * Result codes an activity sets before finishing, which the caller reads alongside the request
 * code. COMMON_CANCELED and COMMON_LOGIN reuse the platform's RESULT_CANCELED and RESULT_OK, so a
 * plain cancel or success matches them.
 */
package com.navercorp.nid.activity

import android.app.Activity
import androidx.annotation.Keep

@Keep
class NidActivityResultCode {
    companion object {
        const val COMMON_CANCELED: Int = Activity.RESULT_CANCELED
        @JvmField val COMMON_LOGIN: Int = Activity.RESULT_OK
        @JvmField val COMMON_LOGOUT: Int = 300

        @JvmField val NID_WEB_VIEW_AUTH_FAIL: Int = 500

        /**
         * 0x2bc is 700, which places it just before idpWithoutMessage.
         */
        const val idpErrorOccurred: Int = 0x2bc
        const val idpWithoutMessage: Int = 701
        const val idpJoinSuccess: Int = 710
        const val idpJoinNeedUpdate: Int = 711
        const val idpUpdateSuccess: Int = 720

        const val MODAL_SUCCESS: Int = 1001
        const val MODAL_FAILURE: Int = 1002
        const val MODAL_CANCEL: Int = 1003
        const val MODAL_ERROR: Int = 1004
    }
}
