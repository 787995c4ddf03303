package com.navercorp.nid.activity

import android.annotation.SuppressLint
import android.content.DialogInterface
import android.os.Bundle
import androidx.annotation.Keep
import androidx.annotation.StringRes
import com.navercorp.nid.NidAppContext
import com.navercorp.nid.log.NidLog
import com.navercorp.nid.login.LoginDefine
import com.navercorp.nid.login.NaverLoginSdk
import com.navercorp.nid.login.R
import com.navercorp.nid.login.api.model.LoginErrorCode
import com.navercorp.nid.login.api.model.LoginResultInfo
import com.navercorp.nid.login.domain.vo.NidThemeMode
import com.navercorp.nid.popup.NaverCommonPopup
import com.navercorp.nid.progress.NidProgressDialog

/**
 * Activity에서 NidActivity 클래스 내부에서 공통으로 사용하는 메소드가 들어있는 클래스
 */
@Keep
open class NidActivityBase : ActivityBase() {
    companion object {
        const val TAG = "NidActivityBase"
    }

    /**
     * Lazy, so the dialog is created only on first use, when the activity already exists.
     */
    private val progressDialog: NidProgressDialog by lazy { NidProgressDialog(this) }
    /**
     * Kept so a new popup can dismiss the one already shown.
     */
    private var popup: NaverCommonPopup? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        NidLog.d(TAG, "called onCreate()")

        // Applies a non-default theme mode before super.onCreate and recreates the activity. On
        // the next creation the modes match, so recreation does not repeat.
        if (NaverLoginSdk.getThemeMode() != NidThemeMode.DEFAULT && NaverLoginSdk.getThemeMode().mode != delegate.localNightMode) {
            NidLog.d(TAG, "onCreate() | setLocalNightMode")

            delegate.localNightMode = NaverLoginSdk.getThemeMode().mode
            recreate()
        }
        super.onCreate(savedInstanceState)
        // Applied after super.onCreate; it goes through the overridden setRequestedOrientation
        // below.
        isLockOrientation {
            requestedOrientation = LoginDefine.ORIENTATION_LOCK_DIRECTION
        }
    }

    override fun finish() {
        // The transition is overridden after super.finish so it applies to this exit.
        super.finish()
        isEnableTransition {
            overridePendingTransition(LoginDefine.BACK_ENTER_ANIMATION_RES_ID, LoginDefine.BACK_EXIT_ANIMATION_RES_ID)
        }
    }

    override fun onBackPressed() {
        super.onBackPressed()
        isEnableTransition {
            overridePendingTransition(LoginDefine.BACK_ENTER_ANIMATION_RES_ID, LoginDefine.BACK_EXIT_ANIMATION_RES_ID)
        }
    }

    /**
     * Any exception from the platform is dropped, so the orientation lock in onCreate cannot crash
     * the activity.
     */
    override fun setRequestedOrientation(requestedOrientation: Int) {
        runCatching {
            super.setRequestedOrientation(requestedOrientation)
        }
    }

    fun dismissPopup() {
        popup?.dismiss()
    }

    fun setCancelableProgress(cancelable: Boolean) {
        progressDialog.setCancelable(cancelable)
    }

    /**
     * 팝업을 노출 시킴
     *
     * @param messageResId            화면에 표시 될 팝업 메시지
     * @param positiveButtonTextResId 미설정 시 "확인" 버튼 텍스트
     * @param onPositiveClickListener 확인 버튼 클릭 이벤트
     * @param negativeButtonTextResId null 설정 시 - "취소" 버튼 Negative 처리 하지 않는다.
     * @param onNegativeClickListener 취소 버튼 클릭 이벤트
     */
    @SuppressLint("SuspiciousIndentation")
    fun showPopup(
        messageResId: Int,
        @StringRes positiveButtonTextResId: Int = R.string.nloginglobal_common_ok,
        onPositiveClickListener: DialogInterface.OnClickListener? = null,
        @StringRes negativeButtonTextResId: Int? = R.string.nloginglobal_common_cancel,
        onNegativeClickListener: DialogInterface.OnClickListener? = null
    ) {
        // The message is resolved through NidAppContext, so NidAppContext.init must have been
        // called.
        showPopup(
            NidAppContext.getString(messageResId),
            positiveButtonTextResId,
            onPositiveClickListener,
            negativeButtonTextResId,
            onNegativeClickListener
        )
    }

    /**
     * 팝업을 노출 시킴
     *
     * @param messageResId     화면에 표시 될 팝업 메시지
     * @param positiveListener 확인 버튼 클릭 이벤트
     * @param negativeListener 취소 버튼 클릭 이벤트
     */
    fun showPopup(
        messageResId: Int,
        positiveListener: DialogInterface.OnClickListener,
        negativeListener: DialogInterface.OnClickListener
    ) {
        showPopup(NidAppContext.getString(messageResId), positiveListener, negativeListener)
    }

    /**
     * 팝업을 노출 시킴
     *
     * @param message                 화면에 표시 될 팝업 메시지
     */
    fun showPopup(message: String) {
        // Uses the default OK and cancel texts and no listeners.
        showPopup(
            message,
            R.string.nloginglobal_common_ok,
            null,
            R.string.nloginglobal_common_cancel,
            null
        )
    }

    /**
     * 팝업을 노출 시킴
     *
     * @param message                 화면에 표시 될 팝업 메시지
     * @param positiveButtonTextResId 확인 버튼 텍스트 설정
     */
    fun showPopup(message: String, positiveButtonTextResId: Int) {
        showPopup(
            message,
            positiveButtonTextResId,
            null,
            R.string.nloginglobal_common_cancel,
            null
        )
    }

    /**
     * 팝업을 노출 시킴
     *
     * @param message                 화면에 표시 될 팝업 메시지
     * @param positiveButtonTextResId 확인 버튼 텍스트 설정
     * @param positiveListener        확인 버튼 클릭 이벤트
     */
    @SuppressLint("SuspiciousIndentation")
    fun showPopup(
        message: String,
        @StringRes positiveButtonTextResId: Int,
        positiveListener: DialogInterface.OnClickListener?
    ) {
        showPopup(
            message,
            positiveButtonTextResId,
            positiveListener,
            R.string.nloginglobal_common_cancel,
            null
        )
    }

    /**
     * 팝업을 노출 시킴
     *
     * @param message                 화면에 표시 될 팝업 메시지
     * @param positiveButtonTextResId 확인 버튼 텍스트 설정
     * @param positiveListener        확인 버튼 클릭 이벤트
     * @param negativeButtonTextResId 취소 버튼 텍스트 설정
     */
    fun showPopup(
        message: String,
        @StringRes positiveButtonTextResId: Int,
        positiveListener: DialogInterface.OnClickListener?,
        negativeButtonTextResId: Int?
    ) {
        showPopup(
            message,
            positiveButtonTextResId,
            positiveListener,
            negativeButtonTextResId,
            null
        )
    }

    /**
     * 팝업을 노출 시킴
     *
     * @param message                  화면에 표시 될 팝업 메시지
     * @param negativeButtonTextResId 취소 버튼 텍스트 설정
     * @param onPositiveClickListener 확인 버튼 클릭 이벤트
     * @param onNegativeClickListener 취소 버튼 클릭 이벤트
     */
    @SuppressLint("SuspiciousIndentation")
    fun showPopup(
        message: String,
        @StringRes positiveButtonTextResId: Int,
        onPositiveClickListener: DialogInterface.OnClickListener?,
        negativeButtonTextResId: Int?,
        onNegativeClickListener: DialogInterface.OnClickListener?
    ) {
        // Only one popup is shown at a time; any earlier one is dismissed before being replaced.
        popup?.dismiss()

        val builder = NaverCommonPopup
            .Builder(this)
            .setMessage(message)
            .setPositiveButton(positiveButtonTextResId, onPositiveClickListener)

        // A null negativeButtonTextResId produces a popup with only the positive button.
        negativeButtonTextResId?.let {
            builder.setNegativeButton(negativeButtonTextResId, onNegativeClickListener)
        }

        val dialog = builder.create()
        popup = dialog
        popup?.show()
    }

    /**
     * 팝업을 노출 시킴
     *
     * @param message                 화면에 표시 될 팝업 메시지
     * @param positiveListener        확인 버튼 클릭 이벤트
     * @param negativeListener        취소 버튼 클릭 이벤트
     */
    @SuppressLint("SuspiciousIndentation")
    fun showPopup(
        message: String,
        positiveListener: DialogInterface.OnClickListener,
        negativeListener: DialogInterface.OnClickListener
    ) {
        showPopup(
            message,
            R.string.nloginglobal_common_ok,
            positiveListener,
            R.string.nloginglobal_common_cancel,
            negativeListener
        )
    }

    /**
     * errorCode is treated as a string resource id.
     */
    fun showErrorMessage(errorCode: Int) {
        showErrorMessage(null, resources.getString(errorCode))
    }

    /**
     * 에러 메시지를 toast로 표시
     *
     * @param loginErrorCode 에러 코드
     */
    fun showErrorMessage(loginErrorCode: LoginErrorCode) {
        showErrorMessage(null, loginErrorCode.getValue(this))
    }

    /**
     * 로그인 결과 정보의 에러 메시지를 표시
     *
     * @param loginResultInfo 로그인 결과 정보
     */
    fun showErrorMessage(loginResultInfo: LoginResultInfo?) {
        // With result text present, the result title and that text are used. Otherwise the error
        // code is used, and a null info falls back to COMMON_SIGNIN_EXCEPTIONAL_ERROR.
        loginResultInfo?.mResultText?.run {
            val title = loginResultInfo.mResultTitle
            val message = this

            showErrorMessage(title, message)
        } ?: run{
            showErrorMessage(if (loginResultInfo == null) LoginErrorCode.COMMON_SIGNIN_EXCEPTIONAL_ERROR else loginResultInfo.mErrorMsgCode)
        }
    }

    /**
     * Shows a non-empty banner error message as a toast; the title, which the error-code callers
     * pass as null, is not shown.
     *
     * @param bannerMessage 배너 에러 메시지
     */
    fun showErrorMessage(title: String?, bannerMessage: String?) {
        if (!bannerMessage.isNullOrEmpty()) {
            NidAppContext.toast(bannerMessage)
        }
    }

    /**
     * 진행바 표시
     */
    fun showProgress(messageResId: Int) {
        progressDialog.showProgress(messageResId)
    }

    /**
     * 진행바 표시
     * @param msg 진행바에 출력될 메시지
     * @param listener 진행바 cancel 이벤트
     */
    @JvmOverloads
    fun showProgress(msg: String, listener: DialogInterface.OnCancelListener? = null) {
        progressDialog.showProgress(msg, listener)
    }

    /**
     * 진행바 표시
     * @param msgId 진행바에 출력될 메시지 resource id
     * @param listener 진행바 cancel 이벤트
     */
    fun showProgress(msgId: Int, listener: DialogInterface.OnCancelListener? = null) {
        progressDialog.showProgress(msgId, listener)
    }

    /**
     * 진행바 숨김
     */
    fun hideProgress() {
        progressDialog.hideProgress()
    }
}
