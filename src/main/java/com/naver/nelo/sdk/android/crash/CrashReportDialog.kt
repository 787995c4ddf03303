package com.naver.nelo.sdk.android.crash

import android.app.Activity
import android.app.AlertDialog
import android.app.NotificationManager
import android.content.DialogInterface
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import app.logger.AppLogger
import logging.logError
import logging.logInfo
import app.error.ErrorInfo
import app.receiver.CrashSender
import util.dpToPx
import util.getTag
import util.isTablet
import util.saveTime
import java.util.Date

/**
 * `Android SDK` 에서 크래시 발생 시 사용자에게 크래시 리포트 전송 여부를 확인하려고 표시하는 다이얼로그를 구현합니다.
 */
class CrashReportDialog : Activity(), DialogInterface.OnClickListener {
    /**
     * Set only once the dialog has been built and shown; it stays null if onCreate throws first.
     */
    private var alertDialog: AlertDialog? = null
    private var brokenInfo: ErrorInfo? = null

    /**
     * 레이아웃을 구성합니다.
     *
     * @return 구성한 레이아웃
     */
    private fun createContentView(): View {
        // The padding is the same on every side: 10 dp each, converted to pixels for this device.
        val root = LinearLayout(this)
        root.orientation = LinearLayout.VERTICAL
        root.setPadding(
            dpToPx(this, 10f),
            dpToPx(this, 10f),
            dpToPx(this, 10f),
            dpToPx(this, 10f)
        )
        root.layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.FILL_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        root.isFocusable = true
        root.isFocusableInTouchMode = true
        // The scroll view gets weight 1 so a long message scrolls inside the dialog.
        val sv = ScrollView(this)
        root.addView(
            sv,
            LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.FILL_PARENT,
                1.0f
            )
        )
        val wv = LinearLayout(this)
        wv.orientation = LinearLayout.VERTICAL
        sv.addView(wv)
        val tv = TextView(this)
        // Without error info the text view is still added, just empty.
        if (brokenInfo != null) {
            tv.text = brokenInfo!!.message
        }
        wv.addView(tv)
        return root
    }

    /**
     * 노티피케이션 독을 취소합니다.
     */
    private fun cancelNotification() {
        (getSystemService(NOTIFICATION_SERVICE) as NotificationManager).cancel(666)
    }

    /**
     * `SDK` 를 초기화 합니다.
     */
    private fun initSdk() {
        AppLogger.init(getApplicationContext())
    }

    /**
     * 크래시 정보를 서버로 전송합니다.
     */
    private fun sendCrash() {
        // Failures are logged and swallowed, so onClick still saves the time and finishes.
        try {
            if (brokenInfo != null) {
                CrashSender.send(brokenInfo!!.getLog())
                CrashSender.flush()
            }
        } catch (t: Throwable) {
            logError(getTag(), "CrashReportDialog sendCrash error", t)
        }
    }

    /**
     * 확인 버튼을 클릭했으면 크래시를 전송하고, 클릭한 시간을 저장합니다.
     */
    override fun onClick(dialog: DialogInterface, which: Int) {
        // The time is saved for either button, but only the positive button sends the crash.
        try {
            if (which == DialogInterface.BUTTON_POSITIVE) {
                sendCrash()
            }
            saveTime(AppLogger.context, Date().time)
        } catch (t: Throwable) {
            logError(getTag(), "CrashReportDialog onClick error", t)
        }
        // This sits outside the try so the activity closes even when sending or saving throws.
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Any failure here is logged and no dialog is shown.
        try {
            logInfo(getTag(), "creating CrashReportDialog")
            // init sdk props
            initSdk()
            val builder = AlertDialog.Builder(this)
            brokenInfo = intent.getParcelableExtra("BROKEN_INFO")
            if (brokenInfo != null) {
                // code is used as the icon resource id, only when it is positive and only on
                // non-tablet devices.
                if (brokenInfo!!.code > 0 && !isTablet(this)) {
                    builder.setIcon(brokenInfo!!.code)
                }
                builder.setTitle(brokenInfo!!.title)
            }
            // Non-tablets get the custom scrolling view; tablets get the plain dialog message.
            if (!isTablet(this)) {
                builder.setView(this.createContentView())
            } else {
                // The extra may be missing here too, as the phone branch checks; the dialog then shows
                // no message, and its buttons still finish the activity.
                builder.setMessage(brokenInfo?.message)
            }
            builder.setPositiveButton(android.R.string.ok, this)
            builder.setNegativeButton(android.R.string.cancel, this)
            // The back key cancels the dialog: that counts as the cancel button, so the time is
            // saved and the activity finishes.
            builder.setOnCancelListener { onClick(it, DialogInterface.BUTTON_NEGATIVE) }
            // Cancels the notification posted with id 666; the id must match the one used when
            // posting it.
            this.cancelNotification()
            alertDialog = builder.create()
            // Touching outside does not dismiss the dialog, so the user picks a button and onClick
            // runs.
            alertDialog?.setCanceledOnTouchOutside(false)
            alertDialog?.show()
        } catch (t: Throwable) {
            logError(getTag(), "creating CrashReportDialog error", t)
        }
    }
}
