/*
 * Shows a notice image in a full-screen dialog with a transparent background. Tapping the image
 * opens the notice's url when it has one, the close button dismisses the dialog, and the hide
 * button stores a date seven days ahead under the notice id in JuniverSchoolPref.popUpImageNotice
 * before dismissing. The notice and bitmap are assigned in init, so the lateinit fields are set
 * before onCreate binds them to the views.
 */
package app.localdata

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.Window
import app.databinding.PopUpImageNoticeDialogBinding
import app.model.PopUpNotice
import com.galredor.edu4k.R
import com.galredor.edu4k.common.JuniverSchoolPref
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

/**
 * 팝업 이미지 보기 다이얼로그
 *
 */
class PopUpImageNoticeDialog(
    popUpNoticeResp: PopUpNotice,
    bitmap: Bitmap,
    context: Context
) : Dialog(context), DialogInterface {

    private lateinit var viewBinding: PopUpImageNoticeDialogBinding
    private lateinit var popUpNoticeResp: PopUpNotice
    private lateinit var bitmap: Bitmap

    /**
     * An owner activity is set only for an Activity context; for any other context the dialog has
     * none.
     */
    init {
        // Activity인 경우 소유 Activity로 지정
        if (context is Activity) {
            setOwnerActivity(context)
        }

        this.popUpNoticeResp = popUpNoticeResp
        this.bitmap = bitmap
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()

        // 배경 투명 처리
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        // 다이얼로그 풀화면 설정
        window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)

        viewBinding = PopUpImageNoticeDialogBinding.inflate(layoutInflater)
        setContentView(viewBinding.root)

        viewBinding.imageView.setImageBitmap(bitmap)
        viewBinding.closeButton.setOnClickListener { onCloseClicked(it) }
        viewBinding.hideTodayButton.setOnClickListener { onHideTodayClicked(it) }
        viewBinding.imageView.setOnClickListener { onBrowserButtonClicked(it) }
    }

    private fun onCloseClicked(view: View) {
        dismiss()
    }

    private fun onHideTodayClicked(view: View) {
        saveHideUntilDate()
        dismiss()
    }

    /**
     * With a non-blank url the dialog stays open after the link is opened; a blank url just
     * dismisses it.
     */
    private fun onBrowserButtonClicked(view: View) {
        if (!popUpNoticeResp.url.isBlank()) {
            AppUtils.openUrlOrToast(context, popUpNoticeResp.url, R.string.not_exist_browser)
        } else {
            dismiss()
        }
    }

    /**
     * 7일 후 날짜를 팝업 숨김 기한으로 로컬에 저장
     */
    private fun saveHideUntilDate() {
        val c = Calendar.getInstance()

        c.time = Date()
        // Adding to DAY_OF_MONTH carries over month and year ends; for example, the 28th of a
        // 30-day month becomes the 5th of the next month.
        c.add(Calendar.DAY_OF_MONTH, 7) // 7일 후

        val date = c.time
        var fmt = SimpleDateFormat("yyyy-MM-dd", Locale.KOREA)
        val formattedDate = fmt.format(date)

        // The map is read, changed and assigned back so the pref property receives the update. A
        // later hide for the same id overwrites the earlier date.
        var map: HashMap<Int?, String> = JuniverSchoolPref.popUpImageNotice
        map[popUpNoticeResp.id] = formattedDate

        JuniverSchoolPref.popUpImageNotice = map
    }

    companion object
}
