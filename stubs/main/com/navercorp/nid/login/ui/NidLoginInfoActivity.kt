/*
 * Stand-in for the sign-in SDK's account screen (the SDK is not served here): plain views showing the
 * logged-in id, with "one-time login number" (the app's NidOneTimeNumberActivity), "log out" (the app's
 * NidLogoutPopup; result NidActivityResultCode.COMMON_LOGOUT) and "add another ID" (the login
 * screen). Logged out, it offers the login screen instead.
 */
package com.navercorp.nid.login.ui

import android.content.Intent
import android.os.Bundle
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.navercorp.nid.activity.NidActivityResultCode
import com.navercorp.nid.login.NidLoginManager
import com.navercorp.nid.login.R
import com.navercorp.nid.login.callback.LogoutEventCallback
import com.navercorp.nid.login.otn.ui.NidOneTimeNumberActivity
import com.navercorp.nid.login.popup.NidLogoutPopup

open class NidLoginInfoActivity : AppCompatActivity() {

    lateinit var idView: TextView
    lateinit var logoutButton: Button
    lateinit var oneTimeNumberButton: Button
    var logoutPopup: NidLogoutPopup? = null
    lateinit var loginButton: Button
    lateinit var content: LinearLayout

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val pad = (16 * resources.displayMetrics.density).toInt()
        content = LinearLayout(this).apply { orientation = LinearLayout.VERTICAL; setPadding(pad, pad, pad, pad) }
        idView = TextView(this).apply { textSize = 20f }
        logoutButton = Button(this).apply { setText(R.string.nid_stub_info_logout); setOnClickListener { onLogoutClicked() } }
        oneTimeNumberButton = Button(this).apply {
            setText(R.string.nid_one_time_number_title)
            setOnClickListener { startActivity(Intent(this@NidLoginInfoActivity, NidOneTimeNumberActivity::class.java)) }
        }
        loginButton = Button(this).apply {
            setOnClickListener { startActivityForResult(Intent(this@NidLoginInfoActivity, NidLoginActivity::class.java), REQUEST_LOGIN) }
        }
        listOf(idView, oneTimeNumberButton, logoutButton, loginButton).forEach {
            content.addView(it, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        }
        setContentView(content)
    }

    override fun onResume() {
        super.onResume()
        refresh()
    }

    protected open fun refresh() {
        val id = NidLoginManager.getEffectiveId()
        idView.text = id ?: getString(R.string.nid_stub_info_logged_out)
        logoutButton.isEnabled = id != null
        oneTimeNumberButton.isEnabled = id != null
        loginButton.setText(if (id != null) R.string.nid_stub_info_add_id else R.string.nid_stub_login_button)
    }

    protected open fun onLogoutClicked() {
        logoutPopup = NidLogoutPopup(this, NidLoginManager.getNaverFullId() ?: return, object : LogoutEventCallback {
            override fun onLogoutStart() { logoutButton.isEnabled = false }
            override fun onLogoutResult(success: Boolean) {
                setResult(NidActivityResultCode.COMMON_LOGOUT)
                finish()
            }
        }).also { it.show() }
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        @Suppress("DEPRECATION")
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQUEST_LOGIN && resultCode == NidActivityResultCode.COMMON_LOGIN) {
            setResult(NidActivityResultCode.COMMON_LOGIN, data)
        }
        refresh()
    }

    companion object {
        const val REQUEST_LOGIN = 128
    }
}
