/*
 * Shows a one-time login number for the signed-in account, with a per-second countdown. On each
 * resume, updateOTN loads a number on the IO dispatcher behind a progress dialog, or reuses a
 * still-valid one, and then branches on its status. On SUCCESS it fills the view and starts
 * runProgress, which calls updateOTN again when the time runs out; other statuses show popups or
 * an error. otnJob and progressJob are shared, cancelled on pause, and loginNumber plus
 * runOnlyOnce are kept across recreation through the saved-instance Bundle.
 */
package com.navercorp.nid.login.otn.ui

import android.content.DialogInterface
import android.os.Bundle
import android.text.Html
import android.view.View
import android.view.Window
import com.navercorp.nid.NidAppContext
import com.navercorp.nid.account.NaverAccount
import com.navercorp.nid.activity.NidActivityBase
import com.navercorp.nid.legacy.util.DeviceUtil
import com.navercorp.nid.log.NidLog
import com.navercorp.nid.login.NLoginGlobalUIManager
import com.navercorp.nid.login.NidLoginManager
import com.navercorp.nid.login.R
import com.navercorp.nid.login.api.model.LoginErrorCode
import com.navercorp.nid.login.cookie.NidCookieManager
import com.navercorp.nid.login.databinding.NidActivityOneTimeNumberBinding
import com.navercorp.nid.login.otn.OneTimeLoginNumber
import com.navercorp.nid.login.otn.OneTimeLoginNumberManager
import com.navercorp.nid.utils.AppUtil
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.isActive
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class NidOneTimeNumberActivity : NidActivityBase() {
    /**
     * Coroutine for the current load; each updateOTN call overwrites it, and onPause or
     * cancelCoroutines cancels it.
     */
    private var otnJob: Job? = null
    private var progressJob: Job? = null
    /**
     * Read by runProgress for the seconds left, and written into the saved-instance Bundle so a
     * recreated activity can reuse it.
     */
    var loginNumber: OneTimeLoginNumber? = null
    /**
     * Makes removeOneTimeLoginNumber run only on the first resume; it is restored from the Bundle
     * so recreation does not repeat it.
     */
    private var runOnlyOnce = false
    private val oneTimeLoginNumberManager = OneTimeLoginNumberManager()
    lateinit var binding: NidActivityOneTimeNumberBinding
    /**
     * Passed as the cancel callback of the loading dialog and used on NEEDLOGIN, so neither a load
     * nor a countdown outlives them.
     */
    private fun cancelCoroutines() {
        otnJob?.cancel()
        progressJob?.cancel()
    }

    private fun startProgress() {
        // The scope is not tied to the lifecycle, so this job only stops when it is cancelled here
        // or in onPause.
        progressJob = CoroutineScope(Dispatchers.Main).launch {
            runProgress(this@NidOneTimeNumberActivity)
        }
    }

    private fun updateLoginNumber(loginNumber: OneTimeLoginNumber?) {
        loginNumber?.apply {
            // A null number becomes empty, fails the length check below, and leaves the shown
            // digits unchanged.
            val number = this.loginNumber ?: ""
            val id = this.id
            val noPrefixId = NaverAccount.getEffectiveIdFromFullId(id)
            // Only the first eight characters are shown: "12345678" is formatted as the two halves
            // "1234" and "5678".
            val otnIs8Length = number.length >= 8

            if (otnIs8Length) {
                binding.nidActivityOneTimeNumberOtn.text = String.format(
                    NidAppContext.getString(R.string.nid_one_time_number_otn),
                    number.subSequence(0, 4),
                    number.subSequence(4, 8)
                )
            }

            // The description keeps its earlier text when getEffectiveIdFromFullId returns null.
            noPrefixId?.let {
                binding.nidActivityOneTimeNumberDescription.text = Html.fromHtml(
                    String.format(
                        NidAppContext.getString(R.string.nid_one_time_number_description),
                        it
                    )
                )
            }
        }
    }

    private fun updateOTN() {
        // An active earlier load is only logged; the launch below still starts and replaces the
        // reference.
        otnJob?.apply {
            if (isActive) {
                NidLog.e(TAG, "Already loading One-time Number")
            }
        }

        otnJob = CoroutineScope(Dispatchers.Main).launch {
            // No dialog is shown while finishing; its cancel callback stops both jobs.
            if (!isFinishing) {
                showProgress(
                    NidAppContext.getString(R.string.nid_one_time_number_progress)
                ) { cancelCoroutines() }
            }

            withContext(Dispatchers.IO) {
                delay(1000)
                runCatching {
                    // A number restored or kept from before is reused unless isNotValid, avoiding
                    // a new load.
                    loginNumber?.takeUnless { it.isNotValid }
                        ?: run {
                            loginNumber = oneTimeLoginNumberManager.loadOneTimeLoginNumber(
                                this@NidOneTimeNumberActivity,
                                NidCookieManager.getInstance().allNidCookie,
                                NidLoginManager.getNaverFullId(),
                                NidLoginManager.getEffectiveId()
                            )
                        }
                }.onFailure {
                    // Any exception clears the number, which leads to the failure popup with retry
                    // below.
                    loginNumber = null
                }
            }
            if (!isFinishing) {
                hideProgress()
            }

            // Retry restarts the whole load, including the one-second delay and the dialog.
            val retryStartOtnRunnable = DialogInterface.OnClickListener { _, _ -> updateOTN() }
            val startLoginActivityRunnable = DialogInterface.OnClickListener { _, _ ->
                NidLoginManager.startLoginActivity(this@NidOneTimeNumberActivity, "one_time_number")
            }
            val finishActivityRunnable = DialogInterface.OnClickListener { _, _ -> finish() }

            if (loginNumber == null) {
                NidLog.d(TAG, "oneTimeLoginNumber is null")
                showPopup(
                    R.string.nloginglobal_otn_fail_dialog_msg,
                    retryStartOtnRunnable,
                    finishActivityRunnable
                )
                return@launch
            }

            // Expired or failed numbers show dashes and zero seconds; no countdown or popup
            // follows, so the screen stays until the next resume.
            if (loginNumber?.status == OneTimeLoginNumberManager.OneTimeNumberResponseStat.ERROR ||
                loginNumber?.status == OneTimeLoginNumberManager.OneTimeNumberResponseStat.TIMESTAMP_EXPIRE) {
                loginNumber?.number = "--------"
                binding.nidActivityOneTimeNumberTime.text = String.format(
                    NidAppContext.getString(R.string.nid_one_time_number_time), "0"
                )
                updateLoginNumber(loginNumber)
                return@launch
            }

            when (loginNumber?.status) {
                OneTimeLoginNumberManager.OneTimeNumberResponseStat.SUCCESS -> {
                    updateLoginNumber(loginNumber)
                    // Only SUCCESS starts a countdown, and that countdown calls updateOTN again
                    // when it reaches zero.
                    startProgress()
                }
                OneTimeLoginNumberManager.OneTimeNumberResponseStat.WRONG_AUTH -> showErrorMessage(
                    LoginErrorCode.OTNVIEW_WRONG_AUTH
                )
                OneTimeLoginNumberManager.OneTimeNumberResponseStat.NEEDLOGIN -> {
                    // Stops both jobs before offering the login screen or closing.
                    cancelCoroutines()
                    showPopup(
                        R.string.nloginglobal_signin_need_login,
                        startLoginActivityRunnable,
                        finishActivityRunnable
                    )
                }
                else -> showPopup(
                    R.string.nloginglobal_otn_fail_dialog_msg,
                    retryStartOtnRunnable,
                    finishActivityRunnable
                )
            }
        }
    }

    private fun updateProgress(progress: Int) {
        // Seconds are scaled by 1.5 for the bar: 60 seconds sets progress 90, and a negative value
        // is passed on unclamped.
        val progressPercentage = (progress * 1.5f).toInt()
        binding.nidActivityOneTimeNumberProgress.progress = progressPercentage
        // The text never goes below zero: -3 seconds shows "0".
        val remainderProgress = if (progress < 0) 0 else progress
        binding.nidActivityOneTimeNumberTime.text = String.format(
            NidAppContext.getString(R.string.nid_one_time_number_time),
            remainderProgress.toString()
        )
    }

    /**
     * Counts the shown number down once a second through updateProgress (seconds left); when it has run
     * out, asks for a new one through updateOTN. Runs in progressJob (startProgress).
     */
    private suspend fun runProgress(activity: NidOneTimeNumberActivity) {
        while (currentCoroutineContext().isActive) {
            // A missing number counts as 0 seconds, so the loop asks for a new one at once.
            val left = activity.loginNumber?.remainingSeconds() ?: 0
            activity.updateProgress(left)
            if (left <= 0) {
                // updateOTN launches a new otnJob; returning here ends this countdown, and a fresh
                // one starts only if the new load succeeds.
                activity.updateOTN()
                return
            }
            delay(1000)
        }
    }

    private fun init() {
        binding.nidActivityOneTimeNumberButtonBack.setOnClickListener { finish() }
        binding.nidActivityOneTimeNumberButtonHelp.setOnClickListener {
            NLoginGlobalUIManager.startWebviewActivity(
                this,
                String.format(
                    NidAppContext.getString(R.string.nid_url_help_otn),
                    DeviceUtil.getLocale(this)
                ), false
            )
        }

        // Dash placeholders stay until the first successful load replaces them.
        binding.nidActivityOneTimeNumberOtn.text = String.format(
            NidAppContext.getString(R.string.nid_one_time_number_otn),
            "----", "----"
        )
        binding.nidActivityOneTimeNumberTime.text = String.format(
            NidAppContext.getString(R.string.nid_one_time_number_time),
            "--"
        )
        binding.nidActivityOneTimeNumberDescription.text = Html.fromHtml(
            String.format(
                NidAppContext.getString(R.string.nid_one_time_number_description),
                "--------"
            )
        )
        // The loading dialog cannot be dismissed by the user.
        setCancelableProgress(false)

        // The footer is hidden when AppUtil.isNaverApp reports true for this context.
        if (AppUtil.isNaverApp(this@NidOneTimeNumberActivity)) {
            binding.viewFooter.visibility = View.GONE
        }
    }

    // Activity Life-cycles

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        NidLog.d(TAG, "onCreate()")

        // Window features must be requested before setContentView, otherwise Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE)

        binding = NidActivityOneTimeNumberBinding.inflate(layoutInflater)
        val view = binding.root
        setContentView(view)

        init()
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    override fun onPause() {
        super.onPause()
        NidLog.d(TAG, "onPause")
        // Both jobs stop while paused; onResume always starts a fresh updateOTN.
        otnJob?.cancel()
        progressJob?.cancel()
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
        // This runs before onResume, so a restored valid number is reused by updateOTN instead of
        // being loaded again.
        loginNumber = savedInstanceState.getParcelable(INSTANCE_STATE_LOGIN_NUMBER)
        runOnlyOnce = savedInstanceState.getBoolean(INSTANCE_STATE_RUN_ONLY_ONCE)
    }

    override fun onResume() {
        super.onResume()
        NidLog.d(TAG, "onResume()")

        // For id type "OG" the screen closes without loading anything.
        if ("OG" == NidLoginManager.getIdType()) {
            finish()
            return
        }

        if (!runOnlyOnce) {
            runOnlyOnce = true
            // Runs once per activity instance, before the first load; later resumes keep whatever
            // number is cached.
            oneTimeLoginNumberManager.removeOneTimeLoginNumber(this@NidOneTimeNumberActivity)
        }
        updateOTN()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // The number is stored as a Parcelable and read back by onRestoreInstanceState under the
        // same key.
        outState.putParcelable(INSTANCE_STATE_LOGIN_NUMBER, loginNumber)
        outState.putBoolean(INSTANCE_STATE_RUN_ONLY_ONCE, runOnlyOnce)
    }

    companion object {
        const val TAG = "NidOneTimeNumberActivity"
        const val INSTANCE_STATE_LOGIN_NUMBER = "LoginNumber"
        /**
         * The key text differs from the field name but is the one read back in
         * onRestoreInstanceState, so both must stay in step.
         */
        const val INSTANCE_STATE_RUN_ONLY_ONCE = "isLoginActivityStarted"
    }
}
