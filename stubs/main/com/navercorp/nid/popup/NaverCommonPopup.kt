/* Stand-in for the sign-in SDK's message popup (the SDK is not served here): a platform AlertDialog. */
package com.navercorp.nid.popup

import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import androidx.annotation.StringRes

class NaverCommonPopup private constructor(private val dialog: AlertDialog) {
    fun show() = dialog.show()
    fun dismiss() = dialog.dismiss()

    class Builder(activity: Activity) {
        private val builder = AlertDialog.Builder(activity).setCancelable(false)

        fun setMessage(message: String) = apply { builder.setMessage(message) }
        fun setPositiveButton(@StringRes textResId: Int, listener: DialogInterface.OnClickListener?) = apply { builder.setPositiveButton(textResId, listener) }
        fun setNegativeButton(@StringRes textResId: Int, listener: DialogInterface.OnClickListener?) = apply { builder.setNegativeButton(textResId, listener) }
        fun create(): NaverCommonPopup = NaverCommonPopup(builder.create())
    }
}
