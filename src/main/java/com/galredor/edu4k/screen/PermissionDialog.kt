/*
 * Explains why a permission is needed, with the text chosen from the request code passed in. On
 * confirmation it opens the intent from PermissionIntent.create so the user can act on it.
 * Whatever happens there, the screen then returns RESULT_OK, while cancelling the dialog returns
 * RESULT_CANCELED. Both results carry the same "request_code" so the caller can tell which request
 * finished.
 */
package com.galredor.edu4k.screen

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.WindowManager
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.annotation.StringRes
import widget.PermissionIntent
import app.localdata.PopUpNoticeDialog
import app.ui.BaseActivity
import com.galredor.edu4k.R
import com.galredor.edu4k.keep.UnityLightCallbackActivity

/**
 * 授权提示屏幕
 * */
class PermissionDialog : BaseActivity() {
    /**
     * Read in onCreate and put into every result by finishWithResult.
     */
    private var requestCode: Int = 0

    /**
     * Registered as a property initializer so it exists before the activity starts, as the result
     * API requires; the returned result is not inspected.
     */
    private val launcher: ActivityResultLauncher<Intent> =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
            finishWithResult(Activity.RESULT_OK)
        }

    fun finishWithResult(resultCode: Int) {
        val resultData = Intent()
        resultData.putExtra("request_code", requestCode)
        setResult(resultCode, resultData)
        finish()
    }

    private fun showPermissionDialog(
        @StringRes message: Int
    ) {
        val dialog = PopUpNoticeDialog(null, PopUpNoticeDialog.DialogType.NORMAL, this)
        dialog.setMessage(getString(message))
        dialog.setSecondButton(getString(R.string.confirm)) {
            launcher.launch(PermissionIntent.create(this))
            dialog.dismiss()
        }
        dialog.setFirstButton(getString(R.string.cancel)) {
            finishWithResult(Activity.RESULT_CANCELED)
        }
        dialog.setOnCancelListener {
            finishWithResult(Activity.RESULT_CANCELED)
        }
        dialog.show()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)

        // A missing extra yields 0; any code not matched below gets the default message.
        requestCode = intent.getIntExtra("request_code", 0)
        showPermissionDialog(
            when (requestCode) {
                UnityLightCallbackActivity.REQUEST_CODE_MIC_PERMISSION -> R.string.record_audio_permission_message
                UnityLightCallbackActivity.REQUEST_CODE_CAMERA_PERMISSION -> R.string.camera_permission_message
                UnityLightCallbackActivity.REQUEST_CODE_STORAGE_PERMISSION -> R.string.storage_permission_message
                else -> R.string.permission_default_message
            }
        )
    }
}
