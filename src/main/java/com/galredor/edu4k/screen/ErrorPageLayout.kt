/*
 * Error overlay that switches its image, message and single button between three error kinds
 * through showError, rebinding the button's click handler each time. A caller-supplied callback
 * receives false when the user backs out, from the header back image or the timeout confirm, and
 * true when the network confirm succeeds. The not-found retry instead reloads the hosting
 * WebViewActivityBase directly and hides the view.
 */
package com.galredor.edu4k.screen

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import app.databinding.ErrorPageBinding
import app.localdata.NetworkUtils
import app.ui.WebViewActivityBase
import com.galredor.edu4k.R

class ErrorPageLayout(context: Context, attributeSet: AttributeSet) : ConstraintLayout(context, attributeSet) {

    enum class ErrorType {
        NOT_FOUND,
        REQUEST_TIME_OUT,
        NETWORK_NOT_FOUND,
    }

    private lateinit var viewBinding: ErrorPageBinding

    // Set by assignment (WebViewActivityBase) or through setBackButtonCallback (splash, Unity screen);
    // the setter's JVM name keeps it apart from that function.
    var backButtonCallback: ((isConfirm: Boolean) -> Unit)? = null
        @JvmName("assignBackButtonCallback") set

    init {
        initViews()
    }

    private fun initViews() {
        viewBinding = ErrorPageBinding.inflate(LayoutInflater.from(context), this, false)
        addView(viewBinding.root)
        viewBinding.backBtnImageView.setOnClickListener {
            onBackButtonClick(it)
        }
    }

    private fun onBackButtonClick(view: View) {
        context ?: return
        // Passes false and leaves the layout visible, so the callback's owner decides whether to
        // hide it or leave the screen.
        backButtonCallback?.invoke(false)
    }

    private fun onConfirmClick(view: View) {
        // With no network the tap is ignored and the page stays as it is, so the user has to tap
        // again once connected.
        if (!NetworkUtils.isNetworkAvailable()) {
            return
        }
        // The callback gets true before the view hides itself.
        backButtonCallback?.invoke(true)
        visibility = GONE
    }

    private fun onNotFoundRetryClick(view: View) {
        val ctx = context
        // Reloads only when the view was inflated with a WebViewActivityBase as its context;
        // otherwise it just hides.
        if (ctx is WebViewActivityBase) {
            ctx.reload()
        }
        visibility = GONE
    }

    private fun onTimeoutBackClick(view: View) {
        context ?: return
        backButtonCallback?.invoke(false)
    }

    private fun showNetworkError() {
        viewBinding.errorMessageTextView.setText(R.string.error_connectivity_issue_title_desc)
        viewBinding.errorTypeImageView.setImageResource(R.drawable.ic_connectivity_issue_image)
        viewBinding.button.setText(R.string.confirm)
        // setOnClickListener replaces any earlier handler, so after repeated showError calls only
        // the latest error type's action fires.
        viewBinding.button.setOnClickListener {
            onConfirmClick(it)
        }
    }

    private fun showNotFoundError() {
        viewBinding.errorTypeImageView.setImageResource(R.drawable.ic_not_found_image)
        viewBinding.errorMessageTextView.text = resources.getString(R.string.error_not_found_title_desc)
        viewBinding.button.text = resources.getString(R.string.retry)
        viewBinding.button.setOnClickListener {
            onNotFoundRetryClick(it)
        }
    }

    private fun showTimeoutError() {
        viewBinding.errorTypeImageView.setImageResource(R.drawable.ic_request_time_out_image)
        viewBinding.errorMessageTextView.text = resources.getString(R.string.error_request_time_out_title_desc)
        viewBinding.button.text = resources.getString(R.string.confirm)
        viewBinding.button.setOnClickListener {
            onTimeoutBackClick(it)
        }
    }

    /**
     * Until one of these runs, the shared button has no click handler, so showError must be called
     * before the button does anything.
     */
    fun showError(errorType: ErrorType) {
        when (errorType) {
            ErrorType.NOT_FOUND -> showNotFoundError()
            ErrorType.REQUEST_TIME_OUT -> showTimeoutError()
            ErrorType.NETWORK_NOT_FOUND -> showNetworkError()
        }
    }

    fun setBackButtonCallback(callback: (isConfirm: Boolean) -> Unit) {
        backButtonCallback = callback
    }
}
