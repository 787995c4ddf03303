/*
 * Finishes a token-deletion logout. The result is post-processed first and only then handed to the
 * optional callback, with a null login type.
 */
package com.navercorp.nid.login.network.repository

import android.content.Context
import com.navercorp.nid.login.api.callback.NaverLoginConnectionCallBack
import com.navercorp.nid.login.api.model.LoginResult

internal class DeleteTokenLogoutCallback(
    private val result: LoginResult,
    private val context: Context,
    private val rid: String,
    private val callback: NaverLoginConnectionCallBack?
) {
    fun invoke() {
        result.processAfterLogout(context, false,false,rid,null)
        // When the callback is null, nothing is reported, but the post-processing above has still
        // run.
        callback?.onResult(null, rid, result)
    }
}
