/*
 * Request codes passed when starting an activity for a result and compared when the result comes
 * back. Every listed value is distinct, so each one identifies a single kind of launch.
 */
package com.navercorp.nid.activity

import androidx.annotation.Keep

@Keep
class NidActivityRequestCode {
    companion object {
        const val ONE_TIME_NUMBER_VIEW: Int = 200
        @JvmField val ADD_ID: Int = 128

        const val NID_WEB_VIEW: Int = 2
        const val NID_JOIN_WEB_VIEW: Int = 3

        const val idpLogin: Int = 600
        const val IDP_LOGIN_GOOGLE: Int = 601
        const val IDP_LOGIN_LINE: Int = 602
        const val IDP_LOGIN_FACEBOOK: Int = 603

        @JvmField val SIGN_IN: Int = 400

        const val FILE_CHOOSE: Int = 1100
        const val FILE_CHOOSE_LOLLOPOP: Int = 1101
    }
}
