/*
 * Shows a confirm dialog for logging out the given full ID, with two toggles that widen the logout
 * to removing that ID or every stored account. The init block fills in the texts, shows or hides
 * the toggle rows based on NidAccountManager, and wires the click handlers. The toggles only flip
 * the two private flags along with their icons and accessibility text. Pressing OK checks
 * connectivity, then doLogout picks one of three paths from the flags: all IDs first, then the
 * single ID, then plain logout. Each path runs doRequestLogout and any account removal on the IO
 * dispatcher, then reports to the callback on the main thread.
 */
package com.navercorp.nid.login.popup

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.content.res.AppCompatResources
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.navercorp.nid.NidAppContext
import com.navercorp.nid.account.NaverAccount
import com.navercorp.nid.account.NidAccountManager
import com.navercorp.nid.log.NidLog
import com.navercorp.nid.login.NidLoginManager
import com.navercorp.nid.login.R
import com.navercorp.nid.login.api.NaverLoginConnection
import com.navercorp.nid.login.callback.LogoutEventCallback
import com.navercorp.nid.login.cookie.NidCookieManager
import com.navercorp.nid.login.databinding.NidLogoutPopupBinding
import com.navercorp.nid.utils.NetworkState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Logout기능을 포함한 팝업
 */
class NidLogoutPopup(
    context: Context,
    val naverFullId: String,
    val callback: LogoutEventCallback?,
) : AlertDialog(context, R.style.Theme_AppCompat_Dialog) {
    /**
     * The cast happens only on first read, which is inside an ID-removal path, so a non-Activity
     * context passes construction and throws ClassCastException there.
     */
    private val activityLazy = lazy { context as Activity }

    /**
     * Both toggles are false until their row is clicked; doLogout reads them only when OK is
     * pressed.
     */
    private var removeIdChecked = false
    private var removeAllIdsChecked = false

    /**
     * Inflated with no parent and handed to setView in init.
     */
    private val binding: NidLogoutPopupBinding = NidLogoutPopupBinding.inflate(LayoutInflater.from(context))

    init {
        setView(binding.root)
        setCanceledOnTouchOutside(false)
        // The transparent window background leaves only the layout's own background visible.
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        // Html.fromHtml renders markup from the format string, with the effective ID from
        // NidLoginManager filled in rather than naverFullId.
        binding.nidLogoutPopupTitle.text = Html.fromHtml(
            String.format(
                NidAppContext.getString(
                    R.string.nloginresource_logoutpopup_confirm_msg_detail_id,
                ),
                NidLoginManager.getEffectiveId(),
            ),
        )

        binding.nidLogoutPopupCheckboxMessageRemoveId.text = Html.fromHtml(
            String.format(
                NidAppContext.getString(R.string.nloginglobal_logoutpopup_check_delete_id),
                NidLoginManager.getEffectiveId(),
            ),
        )

        binding.nidLogoutPopupButtonClose.setOnClickListener { onCloseClick(this, it) }
        binding.nidLogoutPopupButtonOk.setOnClickListener { this.onOkClick(context, this, it) }
        // Starts with the unchecked description to match removeIdChecked being false;
        // onRemoveIdCheckClick swaps it on each toggle.
        binding.nidLogoutPopupViewRemoveId.contentDescription = String.format(
            NidAppContext.getString(R.string.nid_logout_dialog_check_accessibility_unchecked),
            NidLoginManager.getEffectiveId(),
        )
        binding.nidLogoutPopupViewRemoveId.setOnClickListener { onRemoveIdCheckClick(this, context, it) }
        binding.nidLogoutPopupViewRemoveAll.contentDescription = NidAppContext.getString(
            R.string.nid_logout_dialog_all_id_check_accessibility_unchecked,
        )

        binding.nidLogoutPopupViewRemoveAll.setOnClickListener { onRemoveAllIdsCheckClick(this, context, it) }

        val isSharedId = NidAccountManager.isSharedLoginId(NidLoginManager.getEffectiveId())
        // Example: a shared ID with one stored account shows only the remove-ID row, because the
        // all-IDs row needs more than one account or a non-shared ID; a non-shared ID shows only
        // the all-IDs row.
        binding.nidLogoutPopupViewRemoveId.visibility = if (isSharedId) View.VISIBLE else View.GONE

        // Any exception from getAccountCount hides the all-IDs row instead of failing dialog
        // construction.
        binding.nidLogoutPopupViewRemoveAll.visibility = try {
            if (NidAccountManager.getAccountCount() > 1 || !isSharedId) View.VISIBLE else View.GONE
        } catch (ignore: Exception) {
            View.GONE
        }
    }

    private fun doLogout() {
        NidLog.d(TAG, "called doLogout() | isRemoveAllId: $removeAllIdsChecked, isRemoveId: $removeIdChecked")
        // A fresh scope on each call, not tied to the dialog, so the launched work keeps running
        // after dismiss().
        val scope = CoroutineScope(Dispatchers.Main)

        if (removeAllIdsChecked) {
            // 모든 아이디 삭제 로그아웃
            scope.launch {
                callback?.onLogoutStart()
                try {
                    // The started broadcast goes out before the request, so its cookie extra holds
                    // the value read before logout; a send failure is only logged and the logout
                    // carries on.
                    val i = Intent("com.nhn.android.nid.logout.started").apply {
                        putExtra("id", NaverAccount.getEffectiveIdFromFullId(naverFullId))
                        putExtra("fid", NaverAccount.getRidOfNaverEmail(naverFullId))
                        putExtra("cookie", NidLoginManager.cookie)
                        `package` = context.packageName
                    }
                    LocalBroadcastManager.getInstance(context).sendBroadcast(i)
                } catch (e: Exception) {
                    NidLog.w(TAG, e)
                }

                // 실제로 로그아웃 수행
                withContext(Dispatchers.IO) {
                    // No broadcast from the request: this popup sends started and finished itself,
                    // around the account removal; only the plain logout passes isSendBroadcast = true.
                    doRequestLogout(isBlockingMethod = true, isSendBroadcast = false)
                    // Removes every ID the account manager lists, not only naverFullId; a null
                    // list removes nothing.
                    NidAccountManager.getAccountList()?.forEach { id ->
                        NidAccountManager.removeAccount(activityLazy.value, id, true)
                    }
                }

                try {
                    // The finished broadcast is sent only after the request and removals on IO
                    // have returned.
                    val i = Intent("com.nhn.android.nid.logout.finished").apply {
                        `package` = context.packageName
                    }
                    LocalBroadcastManager.getInstance(context).sendBroadcast(i)
                } catch (e: Exception) {
                    NidLog.w(TAG, e)
                }

                // With no callback no toast is shown; onLogoutResult gets true on every path,
                // since doRequestLogout returns nothing to check.
                callback?.let {
                    NidAppContext.toast(R.string.nloginglobal_logout_id_deleted)
                    it.onLogoutResult(true)
                }

                dismiss()
            }
        } else if (removeIdChecked) {
            // 해당 아이디 단일 삭제 로그아웃
            scope.launch {
                callback?.onLogoutStart()

                try {
                    val i = Intent("com.nhn.android.nid.logout.started").apply {
                        putExtra("id", NaverAccount.getEffectiveIdFromFullId(naverFullId))
                        putExtra("fid", NaverAccount.getRidOfNaverEmail(naverFullId))
                        putExtra("cookie", NidLoginManager.cookie)
                        `package` = context.packageName
                    }
                    LocalBroadcastManager.getInstance(context).sendBroadcast(i)
                } catch (e: Exception) {
                    NidLog.w(TAG, e)
                }

                // 실제로 로그아웃 수행
                withContext(Dispatchers.IO) {
                    doRequestLogout(isBlockingMethod = true, isSendBroadcast = false)
                    // Only naverFullId is removed; other stored accounts stay.
                    NidAccountManager.removeAccount(activityLazy.value, naverFullId, true)
                }

                try {
                    val i = Intent("com.nhn.android.nid.logout.finished").apply {
                        `package` = context.packageName
                    }
                    LocalBroadcastManager.getInstance(context).sendBroadcast(i)
                } catch (e: Exception) {
                    NidLog.w(TAG, e)
                }

                callback?.let {
                    NidAppContext.toast(R.string.nloginglobal_logout_id_deleted)
                    it.onLogoutResult(true)
                }

                dismiss()
            }
        } else {
            // 아이디를 삭제하지 않는 일반 로그아웃
            scope.launch {
                callback?.onLogoutStart()

                // 실제로 로그아웃 수행
                withContext(Dispatchers.IO) {
                    // Plain logout keeps every stored account; requestLogout itself sends the
                    // started and finished broadcasts.
                    doRequestLogout(isBlockingMethod = true, isSendBroadcast = true)
                }

                callback?.let {
                    // Plain logout shows a different message from the two removal paths, which
                    // share the ID-deleted text.
                    NidAppContext.toast(R.string.nid_logout_message)
                    it.onLogoutResult(true)
                }

                dismiss()
            }
        }
    }

    /**
     * Passes all NID cookies and naverFullId to NaverLoginConnection.requestLogout; doLogout
     * always calls it with isBlockingMethod true from the IO dispatcher, so the blocking call
     * stays off the main thread.
     */
    private fun doRequestLogout(isBlockingMethod: Boolean, isSendBroadcast: Boolean) {
        NaverLoginConnection.requestLogout(
            getContext(), NidCookieManager.getInstance().allNidCookie,
            naverFullId,
            isBlockingMethod, isSendBroadcast,
            null,
            null,
        )
    }

    private fun onOkClick(context: Context, popup: NidLogoutPopup, view: View) {
        // When the check returns true, doLogout runs here; otherwise onConnectivityChecked runs it
        // only if its callback reports a connection.
        val connectivity = NetworkState.checkConnectivity(context, true) { onConnectivityChecked(popup, it) }
        if (connectivity) doLogout()
        // The popup closes at once whatever the outcome, so the dismiss() calls in doLogout act
        // on an already closed dialog.
        popup.dismiss()
    }

    private fun onConnectivityChecked(popup: NidLogoutPopup, connected: Boolean) {
        if (connected) {
            popup.doLogout()
        }
    }

    private fun onCloseClick(popup: NidLogoutPopup, view: View?) {
        // Closing leaves both flags untouched and starts no logout.
        popup.dismiss()
    }

    // 아이디삭제 선택됐을 때 처리
    private fun onRemoveIdCheckClick(popup: NidLogoutPopup, context: Context, view: View) {
        // Each click flips the flag, then the icon and the description follow its new value.
        popup.removeIdChecked = !popup.removeIdChecked
        val imgDraw = if (popup.removeIdChecked) R.drawable.logout_icon_check else R.drawable.logout_icon_noncheck
        popup.binding.nidLogoutPopupImageRemoveId.setImageDrawable(AppCompatResources.getDrawable(context, imgDraw))

        val stringRes = if (popup.removeIdChecked) {
            R.string.nid_logout_dialog_check_accessibility_checked
        } else {
            R.string.nid_logout_dialog_check_accessibility_unchecked
        }
        popup.binding.nidLogoutPopupViewRemoveId.contentDescription = String.format(
            NidAppContext.getString(stringRes),
            NidLoginManager.getEffectiveId(),
        )
    }

    // 전체 아이디삭제 선택
    private fun onRemoveAllIdsCheckClick(popup: NidLogoutPopup, context: Context, view: View) {
        // Independent of removeIdChecked; doLogout gives this flag precedence.
        popup.removeAllIdsChecked = !popup.removeAllIdsChecked
        val imgDraw = if (popup.removeAllIdsChecked) R.drawable.logout_icon_check else R.drawable.logout_icon_noncheck
        popup.binding.nidLogoutPopupImageRemoveAll.setImageDrawable(AppCompatResources.getDrawable(context, imgDraw))
        val stringRes = if (popup.removeAllIdsChecked) {
            R.string.nid_logout_dialog_all_id_check_accessibility_checked
        } else {
            R.string.nid_logout_dialog_all_id_check_accessibility_unchecked
        }
        // Unlike the remove-ID row, this description takes no ID argument.
        popup.binding.nidLogoutPopupViewRemoveAll.contentDescription = NidAppContext.getString(stringRes)
    }

    companion object {
        /**
         * Tag for the NidLog calls in doLogout.
         */
        const val TAG = "NidLogoutPopup"
    }
}
