/* Stand-in for the sign-in SDK's error messages (the SDK is not served here). */
package com.navercorp.nid.login.api.model

import android.content.Context
import com.navercorp.nid.login.R

enum class LoginErrorCode(private val resId: Int) {
    NONE(0),
    COMMON_SIGNIN_EXCEPTIONAL_ERROR(R.string.nid_stub_error_exceptional),
    COMMON_SIGNIN_USER_CANCEL_ERROR(R.string.nid_stub_error_user_cancel),
    OTNVIEW_WRONG_AUTH(R.string.nid_stub_error_wrong_auth),
    WRONG_PASSWORD(R.string.nid_stub_error_wrong_password);

    fun getValue(ctx: Context): String = if (resId == 0) "" else ctx.getString(resId)
}
