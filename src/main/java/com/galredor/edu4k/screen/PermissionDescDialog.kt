/*
 * Shows one notice dialog with the text given as a string resource in the "message" extra, then
 * closes the activity once the user confirms or cancels it.
 */
package com.galredor.edu4k.screen

import android.os.Bundle
import android.view.WindowManager
import androidx.annotation.StringRes
import app.localdata.PopUpNoticeDialog
import app.ui.BaseActivity
import com.galredor.edu4k.R

class PermissionDescDialog : BaseActivity() {
    private fun showMessageDialog(
        @StringRes message: Int,
        dismissDialog: () -> Unit
    ) {
        val dialog = PopUpNoticeDialog(null, PopUpNoticeDialog.DialogType.NORMAL, this)
        dialog.setMessage(getString(message))
        dialog.setSecondButton(getString(R.string.confirm)) { dismissDialog() }
        // Cancelling, for example with the back key, also finishes the activity, so the screen
        // never stays open without its dialog.
        dialog.setOnCancelListener { dismissDialog() }
        dialog.show()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        val message = intent.getIntExtra("message", -1)
        // -1 marks a missing extra; with nothing to show, the activity closes at once.
        if (message == -1) {
            finish()
            return
        }
        showMessageDialog(message) {
            finish()
        }
    }
}
