/*
 * Stand-in for the sign-in SDK's login screen (the SDK is not served here): plain views (id, password, a
 * button, a message line). An empty field is refused with a message; otherwise it logs in through the app's
 * NidRepository.login (blocking, on IO; "stay signed in", so the server also hands out the device
 * token), sends the login broadcasts and returns RESULT_OK with extra "id", or a plain RESULT_CANCELED on back.
 * Above the fields it lists the ids kept on this device (the app's NidSimpleLoginModalViewModel);
 * picking one logs in with its device token.
 */
package com.navercorp.nid.login.ui

import android.content.Intent
import android.os.Bundle
import android.text.InputType
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import com.navercorp.nid.legacy.util.DeviceUtil
import com.navercorp.nid.login.api.LoginRequestReasonForStatistics
import com.navercorp.nid.login.ui.viewmodel.NidSimpleLoginModalViewModel
import com.navercorp.nid.activity.NidActivityIntent
import com.navercorp.nid.activity.NidActivityResultCode
import com.navercorp.nid.login.R
import com.navercorp.nid.login.api.LoginType
import com.navercorp.nid.login.network.repository.NidRepository
import com.navercorp.nid.login.referrer.NidLoginEntryPoint
import com.navercorp.nid.login.ui.broadcast.NidBroadcastSender
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

open class NidLoginActivity : AppCompatActivity() {

    lateinit var idField: EditText
    lateinit var passwordField: EditText
    lateinit var loginButton: Button
    lateinit var messageView: TextView
    lateinit var content: LinearLayout
    lateinit var simpleIdList: LinearLayout
    lateinit var viewModel: NidSimpleLoginModalViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val pad = (16 * resources.displayMetrics.density).toInt()
        content = LinearLayout(this).apply { orientation = LinearLayout.VERTICAL; setPadding(pad, pad, pad, pad) }
        content.addView(TextView(this).apply { setText(R.string.nid_stub_login_title); textSize = 20f })
        simpleIdList = LinearLayout(this).apply { orientation = LinearLayout.VERTICAL }
        content.addView(simpleIdList)
        idField = EditText(this).apply {
            setHint(R.string.nid_stub_login_id_hint)
            inputType = InputType.TYPE_CLASS_TEXT
            intent.getStringExtra(NidActivityIntent.Login.ID)?.let { setText(it) }
        }
        passwordField = EditText(this).apply {
            setHint(R.string.nid_stub_login_password_hint)
            inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
        }
        loginButton = Button(this).apply { setText(R.string.nid_stub_login_button); setOnClickListener { onLoginClicked() } }
        messageView = TextView(this)
        listOf(idField, passwordField, loginButton, messageView).forEach {
            content.addView(it, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        }
        setContentView(content)
        observeSimpleLogin()
    }

    private fun observeSimpleLogin() {
        viewModel = ViewModelProvider(this).get(NidSimpleLoginModalViewModel::class.java)
        val sender = NidBroadcastSender(this)
        viewModel.simpleLoginIdList.observe(this) { ids ->
            simpleIdList.removeAllViews()
            for (simpleId in ids) {
                simpleIdList.addView(Button(this).apply {
                    text = getString(R.string.nid_stub_login_as, simpleId.fullId)
                    isEnabled = !simpleId.isLoggedIn
                    setOnClickListener {
                        viewModel.loginByToken(simpleId, DeviceUtil.getUniqueDeviceId(this@NidLoginActivity),
                            DeviceUtil.getLocale(this@NidLoginActivity), LoginRequestReasonForStatistics.SIMPLE_LOGIN, sender)
                    }
                })
            }
        }
        viewModel.isLoginCompleted.observe(this) { done ->
            if (done) {
                setResult(NidActivityResultCode.COMMON_LOGIN, Intent().putExtra("id", viewModel.id ?: com.navercorp.nid.login.NidLoginManager.getNaverFullId()))
                finish()
            }
        }
        viewModel.isExpiredToken.observe(this) { expired ->
            if (expired) {
                // the id's token is gone: sign in with the password again
                idField.setText(viewModel.id)
                showMessage(viewModel.message ?: getString(R.string.nid_simple_login_modal_view_invalid_token))
                viewModel.fetchSimpleLoginIdList()
            }
        }
        viewModel.errorMessage.observe(this) { message -> if (!message.isNullOrEmpty()) showMessage(message) }
        viewModel.fetchSimpleLoginIdList()
    }

    private fun showMessage(message: String) {
        messageView.text = message
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
    }

    private fun onLoginClicked() {
        val id = idField.text.toString().trim()
        val password = passwordField.text.toString()
        if (id.isEmpty()) return showMessage(getString(R.string.nid_stub_login_id_empty))
        if (password.isEmpty()) return showMessage(getString(R.string.nid_stub_login_password_empty))
        loginButton.isEnabled = false
        messageView.text = ""
        val sender = NidBroadcastSender(this)
        sender.messageLoginStart(LoginType.AUTO, id)
        val app = applicationContext
        lifecycleScope.launch {
            val result = withContext(Dispatchers.IO) {
                NidRepository.login(app, id, password, null, null, true, true, NidLoginEntryPoint.LOGIN_VIEW, null)
            }
            loginButton.isEnabled = true
            val success = result?.isLoginSuccess == true
            sender.messageLoginFinish(success, result?.effectiveId, LoginType.AUTO)
            if (success) {
                setResult(NidActivityResultCode.COMMON_LOGIN, Intent().putExtra("id", result?.fullId))
                finish()
            } else {
                showMessage(result?.mLoginResultInfo?.mResultText ?: getString(R.string.nid_stub_login_failed))
            }
        }
    }

    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        setResult(NidActivityResultCode.COMMON_CANCELED)
        @Suppress("DEPRECATION")
        super.onBackPressed()
    }

    companion object {
        const val EXTRA_REFERRER = "login_referrer"
    }
}
