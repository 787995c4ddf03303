/*
 * Stand-in for the sign-in SDK's device accounts (the SDK is not served here): Android accounts of type
 * AccountDefine.ACCOUNT_TYPE whose user data hold the login token, its secret and when it was made. On a
 * device the app must own that account type (else SecurityException, which the callers handle).
 */
package com.navercorp.nid.account

import android.accounts.Account
import android.accounts.AccountManager
import android.app.Activity
import android.content.Context
import com.navercorp.nid.NidAppContext

object NidAccountManager {
    private const val TOKEN = "token"
    private const val TOKEN_SECRET = "token_secret"
    private const val CREATED = "token_created"
    private const val CONFIDENT_ID = "confident_id"

    private fun manager(ctx: Context = NidAppContext.ctx) = AccountManager.get(ctx)
    private fun account(id: String) = Account(id, AccountDefine.ACCOUNT_TYPE)
    private fun accounts(): Array<Account> = manager().getAccountsByType(AccountDefine.ACCOUNT_TYPE)

    /** Stores (or renews) the device token of [id]. */
    @JvmStatic
    fun setAccountOnManager(ctx: Context, id: String, token: String, tokenSecret: String) {
        val mgr = manager(ctx)
        val account = account(id)
        if (mgr.getAccountsByType(AccountDefine.ACCOUNT_TYPE).none { it.name == id }) {
            mgr.addAccountExplicitly(account, null, null)
        }
        mgr.setUserData(account, TOKEN, token)
        mgr.setUserData(account, TOKEN_SECRET, tokenSecret)
        mgr.setUserData(account, CREATED, (System.currentTimeMillis() / 1000).toString())
    }

    @JvmStatic fun getAccountList(): List<String>? = accounts().map { it.name }
    @JvmStatic fun getAccountCount(): Int = accounts().size
    @JvmStatic fun isSharedLoginId(id: String?): Boolean = id != null && accounts().any { NaverAccount.getEffectiveIdFromFullId(it.name) == id || it.name == id }

    private fun data(id: String, key: String): String? =
        accounts().firstOrNull { it.name == id }?.let { manager().getUserData(it, key) }

    @JvmStatic fun getToken(id: String): String? = data(id, TOKEN)?.ifEmpty { null }
    @JvmStatic fun getTokenSecret(id: String): String? = data(id, TOKEN_SECRET)?.ifEmpty { null }
    @JvmStatic fun getTokenCreatedTimeStamp(id: String): Long = data(id, CREATED)?.toLongOrNull() ?: 0L

    /** Forgets the token of [id] but keeps the account on the device. */
    @JvmStatic
    fun invalidateToken(id: String) {
        accounts().firstOrNull { it.name == id }?.let {
            manager().setUserData(it, TOKEN, null)
            manager().setUserData(it, TOKEN_SECRET, null)
        }
    }

    /** Removes the account of [id]; call off the main thread. */
    @JvmStatic
    fun removeAccount(activity: Activity, id: String, waitResult: Boolean) {
        val found = accounts().firstOrNull { it.name == id } ?: return
        manager(activity).removeAccountExplicitly(found)
    }

    @JvmStatic
    fun setHasConfidentId(ctx: Context, confidentIds: HashMap<String, String>) {
        for ((id, confidentId) in confidentIds) {
            accounts().firstOrNull { NaverAccount.getEffectiveIdFromFullId(it.name) == id }
                ?.let { manager(ctx).setUserData(it, CONFIDENT_ID, confidentId) }
        }
    }

    @JvmStatic
    fun setHasConfidentId(ctx: Context, effectiveId: String, has: Boolean, confidentId: String, isSharedId: Boolean) {
        setHasConfidentId(ctx, hashMapOf(effectiveId to if (has) confidentId else ""))
    }

    @JvmStatic fun getAuthenticatorPackageName(ctx: Context): String? = ctx.packageName
    @JvmStatic fun getAuthenticatorAppName(ctx: Context): String = ctx.applicationInfo.loadLabel(ctx.packageManager).toString()
}
