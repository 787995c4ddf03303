/* Stand-in for the sign-in SDK's progress dialog (the SDK is not served here): a plain dialog with a spinner and a message. */
package com.navercorp.nid.progress

import android.app.Activity
import android.app.Dialog
import android.content.DialogInterface
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.annotation.StringRes

class NidProgressDialog(private val activity: Activity) {
    private var cancelable = true
    private var dialog: Dialog? = null

    fun setCancelable(cancelable: Boolean) {
        this.cancelable = cancelable
        dialog?.setCancelable(cancelable)
    }

    fun showProgress(@StringRes messageResId: Int) = showProgress(activity.getString(messageResId), null)

    fun showProgress(@StringRes messageResId: Int, listener: DialogInterface.OnCancelListener?) =
        showProgress(activity.getString(messageResId), listener)

    fun showProgress(message: String, listener: DialogInterface.OnCancelListener?) {
        if (activity.isFinishing) return
        hideProgress()
        val pad = (16 * activity.resources.displayMetrics.density).toInt()
        val content = LinearLayout(activity).apply {
            setPadding(pad, pad, pad, pad)
            addView(ProgressBar(activity))
            addView(TextView(activity).apply { text = message; setPadding(pad, 0, 0, 0) })
        }
        dialog = Dialog(activity).apply {
            setContentView(content)
            setCancelable(cancelable)
            setOnCancelListener(listener)
            show()
        }
    }

    fun hideProgress() {
        dialog?.takeIf { it.isShowing }?.dismiss()
        dialog = null
    }
}
