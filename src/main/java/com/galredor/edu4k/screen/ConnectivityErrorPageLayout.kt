/*
 * Overlay view that inflates its error page into itself and hides itself when either the retry or
 * the back button is tapped. Both buttons only set the view to GONE, so showing it again is up to
 * whoever holds the view.
 */
package com.galredor.edu4k.screen

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import app.databinding.ConnectivityErrorPageLayoutBinding

class ConnectivityErrorPageLayout(context: Context, attributeSet: AttributeSet) : ConstraintLayout(context, attributeSet) {

    private lateinit var viewBinding: ConnectivityErrorPageLayoutBinding

    init {
        setupViews()
    }

    private fun setupViews() {
        // Inflated with attachToRoot false and then added by hand, so the binding root becomes
        // this layout's child.
        viewBinding = ConnectivityErrorPageLayoutBinding.inflate(LayoutInflater.from(context), this, false)
        addView(viewBinding.root)
        viewBinding.retryButton.setOnClickListener { onDismissClick(it) }
        viewBinding.backButton.setOnClickListener { onCancelClick(it) }
    }

    private fun onDismissClick(view: View) {
        visibility = GONE
    }

    private fun onCancelClick(view: View) {
        visibility = GONE
    }
}
