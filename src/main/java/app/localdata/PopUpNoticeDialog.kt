/*
 * Shows a non-cancellable notice dialog whose buttons depend on DialogType. TOTAL and FORCE_UPDATE
 * take their title, message and URL from a PopUpNotice. NORMAL uses text and actions supplied
 * through the setters, which must be called before the first show(), because onCreate reads them
 * then. Dismissing a TOTAL dialog tells an owning NoticeDismissListener to continue. Links open in
 * a viewer app, with fixed fallbacks and a toast when no app can handle them.
 */
package app.localdata

import android.app.Activity
import android.app.Dialog
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View

import androidx.core.content.ContextCompat

import com.galredor.edu4k.R

import app.databinding.JrSchoolDialogBinding
import app.model.PopUpNotice

import kotlin.system.exitProcess

class PopUpNoticeDialog(
    private val popUpNoticeResp: PopUpNotice?,
    private val type: DialogType,
    context: Context,
) : Dialog(context), DialogInterface {
    private lateinit var binding: JrSchoolDialogBinding
    private var title: String? = null
    private var message: String? = null
    private var firstButtonText: String? = null
    private var secondButtonText: String? = null
    private var firstButtonAction: (() -> Unit)? = null
    private var secondButtonAction: (() -> Unit)? = null

    /**
     * Recording the owner activity lets dismiss reach it as a NoticeDismissListener later.
     */
    init {
        (context as? Activity)?.let { act -> setOwnerActivity(act) }
    }

    /** The screen that goes on with its flow when a TOTAL notice is closed (SplashActivity). */
    interface NoticeDismissListener {
        fun onNoticeDismissed()
    }

    enum class DialogType { TOTAL, FORCE_UPDATE, NORMAL }

    companion object {

    }

    /**
     * The first button goes into negativeBtn and the second into positiveBtn. title is never
     * assigned in this class, so NORMAL dialogs hide the title view.
     */
    private fun bindButtons() {
        val b = binding
        setTitleAndMessage(title, message)

        // A button whose text was never set is hidden. A set button runs its action and then
        // dismisses the dialog.
        firstButtonText?.let { txt ->
            b.negativeBtn.text = txt
            b.negativeBtn.setOnClickListener { onFirstButtonClick(this, it) }
        } ?: run { b.negativeBtn.visibility = View.GONE }

        secondButtonText?.let { txt ->
            b.positiveBtn.text = txt
            b.positiveBtn.setOnClickListener { onSecondButtonClick(this, it) }
        } ?: run { b.positiveBtn.visibility = View.GONE }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = JrSchoolDialogBinding.inflate(layoutInflater)
        setContentView(binding.root)
        setupByType()
    }

    private fun setupByType() {
        // A notice with a null URL is treated like one with a blank URL.
        val fullUrl = popUpNoticeResp?.url ?: ""
        val b = binding
        when (type) {
            DialogType.TOTAL -> {
                setTitleAndMessage(popUpNoticeResp?.title, popUpNoticeResp?.message)
                // Without a URL, the only button ends the whole process instead of closing the
                // dialog.
                if (fullUrl.isBlank()) {
                    b.positiveBtn.setText(R.string.confirm)
                    b.positiveBtn.setOnClickListener { exitApp(it) }
                    b.negativeBtn.visibility = View.GONE
                } else {
                    b.positiveBtn.setText(R.string.confirm)
                    b.negativeBtn.setText(R.string.cancel)
                    // Confirm opens the link but leaves the dialog open, so only cancel dismisses
                    // it and notifies the listener.
                    b.positiveBtn.setOnClickListener { openUrlConfirm(this, fullUrl, it) }
                    b.negativeBtn.setOnClickListener { dismissOnClick(this, it) }
                }
            }

            DialogType.FORCE_UPDATE -> {
                setTitleAndMessage(popUpNoticeResp?.title, popUpNoticeResp?.message)
                b.positiveBtn.setText(R.string.update)
                // The update button opens the URL without dismissing the dialog, and the dialog
                // cannot be cancelled, so the user cannot get past it.
                b.positiveBtn.setOnClickListener { openUrlForce(this, fullUrl, it) }
                b.negativeBtn.visibility = View.GONE
            }

            DialogType.NORMAL -> bindButtons()
        }

        // Together these stop the back key and outside taps from closing the dialog, leaving the
        // buttons as the only way out.
        setCancelable(false)
        setCanceledOnTouchOutside(false)
    }

    fun setFirstButton(btnText: String, onClick: () -> Unit) {
        firstButtonText = btnText
        firstButtonAction = onClick
    }

    fun setSecondButton(btnText: String, onClick: () -> Unit) {
        secondButtonText = btnText
        secondButtonAction = onClick
    }

    fun setMessage(message: String) {
        this.message = message
    }

    private fun exitApp(view: View) {
        // exitProcess stops the whole JVM process with status 0, not just this activity.
        exitProcess(0)
    }

    private fun openUrlConfirm(dialog: PopUpNoticeDialog, fullUrl: String, view: View) {
        logEvent(AnalyticsEvent.POPUP_NOTICE_CONFIRM)
        AppUtils.openUrlOrToast(
            dialog.context,
            fullUrl,
            R.string.not_exist_browser
        )
    }

    private fun dismissOnClick(dialog: PopUpNoticeDialog, view: View) {
        dialog.dismiss()
    }

    private fun openUrlForce(dialog: PopUpNoticeDialog, fullUrl: String, view: View) {
        dialog.openUrl(fullUrl)
    }

    private fun onFirstButtonClick(dialog: PopUpNoticeDialog, v: View) {
        firstButtonAction?.invoke()
        dialog.dismiss()
    }

    private fun onSecondButtonClick(dialog: PopUpNoticeDialog, v: View) {
        secondButtonAction?.invoke()
        dialog.dismiss()
    }

    private fun openUrl(fullUrl: String?) {
        openUrlOrStore(fullUrl)
    }

    /**
     * The fallbacks are tried in order: the notice URL, then a fixed app URI, then a fixed web
     * address through openUrlOrToast. The toast appears only if no app can open the web address
     * either.
     */
    private fun openUrlOrStore(fullUrl: String?) {
        try {
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(fullUrl))
            ContextCompat.startActivity(context, intent, null)
        } catch (act: ActivityNotFoundException) {
            try {
                val intent = Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("onestore://common/product/0000757911")
                ) // one store 주소
                ContextCompat.startActivity(context, intent, null)
            } catch (storeNotFound: ActivityNotFoundException) {
                AppUtils.openUrlOrToast(
                    context,
                    "https://onesto.re/0000757911",
                    R.string.not_exist_browser_onestore,
                )
            }
        }
    }

    private fun setTitleAndMessage(title: String?, message: String?) {
        val b = binding
        b.titleTextView.run {
            // A null text hides its view, while an empty string keeps it visible and blank. Hidden
            // views are never made visible again.
            if (title != null) text = title else visibility = View.GONE
            val mv = b.messageTextView
            if (message != null) mv.text = message else mv.visibility = View.GONE
        }
    }

    /**
     * Only TOTAL notifies the splash screen. The call is skipped when the owner is not a
     * NoticeDismissListener (the SplashActivity).
     */
    override fun dismiss() {
        super.dismiss()
        if (type == DialogType.TOTAL) {
            val act = ownerActivity as? NoticeDismissListener
            act?.onNoticeDismissed()
        }
    }

    override fun show() {
        val act = context as? Activity
        // Skipping show() for a finishing activity avoids attaching a window to an activity that
        // is going away.
        if (act != null && act.isFinishing) return
        super.show()
    }
}
