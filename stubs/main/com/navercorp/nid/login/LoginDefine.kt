/* Stand-in for the sign-in SDK's settings (the SDK is not served here): fixed values of this app. */
package com.navercorp.nid.login

object LoginDefine {
    @JvmField var TURN_ON_TRANSITION: Boolean = false
    @JvmField var ORIENTATION_LOCK: Boolean = false
    @JvmField var ORIENTATION_LOCK_DIRECTION: Int = android.content.pm.ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
    @JvmField var BACK_ENTER_ANIMATION_RES_ID: Int = android.R.anim.fade_in
    @JvmField var BACK_EXIT_ANIMATION_RES_ID: Int = android.R.anim.fade_out
    const val ENCODE_MODE_URL: String = "UTF-8"
    /** Service code sent as `svc` with every login request. */
    const val SVC: String = "edu4k"
    /** Whether the NNB (browser) cookie travels with the NID cookies. */
    const val MANAGING_NNB: Boolean = true
    /** Read timeout of the login client, in milliseconds. */
    const val TIMEOUT: Int = 10_000
}
