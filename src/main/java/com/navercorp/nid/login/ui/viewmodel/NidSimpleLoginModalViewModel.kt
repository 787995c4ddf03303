/*
 * ViewModel behind the simple-login modal: it builds the list of saved accounts, logs in with a
 * stored token through a fixed chain of login use cases, deletes a saved token and logs out, and
 * reports results through LiveData. loginByToken checks the network, runs the before, ID, RSA-key,
 * credentials and after steps in order, refreshes the account list and then hands the server's
 * login info to afterLogin. afterLogin turns that info into a web view URL, an expired-token flag,
 * an error message or a completion flag. It fills id, loginType, message and isAuthOnly before
 * posting webViewUrl or isExpiredToken, so observers should read those fields when those signals
 * arrive. deleteToken and logout both finish with NidLoginManager.backup and a list refresh.
 */
package com.navercorp.nid.login.ui.viewmodel

import androidx.annotation.Keep
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.navercorp.nid.NidAppContext
import com.navercorp.nid.account.NidAccountManager
import com.navercorp.nid.legacy.util.NLoginGlobalString
import com.navercorp.nid.log.NidLog
import com.navercorp.nid.login.NidLoginFeatureModule
import com.navercorp.nid.login.NidLoginManager
import com.navercorp.nid.login.R
import com.navercorp.nid.login.api.LoginRequestReasonForStatistics
import com.navercorp.nid.login.api.LoginType
import com.navercorp.nid.login.api.model.LoginErrorCode
import com.navercorp.nid.login.cookie.NidCookieManager
import com.navercorp.nid.login.domain.usecase.DeleteToken
import com.navercorp.nid.login.domain.usecase.GetLoginResultAndTokenBySimpleToken
import com.navercorp.nid.login.domain.usecase.GetLogoutResult
import com.navercorp.nid.login.domain.usecase.LoginProcessAssociatedWithCredentials
import com.navercorp.nid.login.domain.usecase.LoginProcessAssociatedWithID
import com.navercorp.nid.login.domain.usecase.LoginProcessAssociatedWithRSAKey
import com.navercorp.nid.login.domain.usecase.LogoutPostProcessAssociatedWithCredentials
import com.navercorp.nid.login.domain.usecase.LogoutPostProcessAssociatedWithID
import com.navercorp.nid.login.domain.usecase.LogoutPreProcessAssociatedWithCredentials
import com.navercorp.nid.login.domain.usecase.ProcessAfterLoginByLoginType
import com.navercorp.nid.login.domain.usecase.ProcessBeforeLoginByLoginType
import com.navercorp.nid.login.domain.usecase.RemoveAccount
import com.navercorp.nid.login.domain.vo.NidLoginInfo
import com.navercorp.nid.login.domain.vo.NidSimpleLoginId
import com.navercorp.nid.login.ui.broadcast.NidBroadcastSender
import com.navercorp.nid.utils.NidNetworkUtil
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.launch
import java.net.UnknownHostException

@Keep
class NidSimpleLoginModalViewModel : ViewModel() {

    // Login UseCase
    private val processBeforeLoginByLoginType =
        ProcessBeforeLoginByLoginType(NidLoginFeatureModule.provideNidLoginRepository())
    private val getLoginResultAndTokenBySimpleToken =
        GetLoginResultAndTokenBySimpleToken(NidLoginFeatureModule.provideNidLoginRepository())
    private val loginProcessAssociatedWithID =
        LoginProcessAssociatedWithID(NidLoginFeatureModule.provideNidLoginRepository())
    private val loginProcessAssociatedWithRSAKey =
        LoginProcessAssociatedWithRSAKey(NidLoginFeatureModule.provideNidLoginRepository())
    private val loginProcessAssociatedWithCredentials =
        LoginProcessAssociatedWithCredentials(NidLoginFeatureModule.provideNidLoginRepository())
    private val processAfterLoginByLoginType =
        ProcessAfterLoginByLoginType(NidLoginFeatureModule.provideNidLoginRepository())

    // Logout UseCase
    internal val getLogoutResult = GetLogoutResult(NidLoginFeatureModule.provideNidLoginRepository())
    internal val logoutPreProcessAssociatedWithCredentials =
        LogoutPreProcessAssociatedWithCredentials(NidLoginFeatureModule.provideNidLoginRepository())
    internal val logoutPostProcessAssociatedWithCredentials =
        LogoutPostProcessAssociatedWithCredentials(NidLoginFeatureModule.provideNidLoginRepository())
    internal val logoutPostProcessAssociatedWithID =
        LogoutPostProcessAssociatedWithID(NidLoginFeatureModule.provideNidLoginRepository())
    internal val removeAccount = RemoveAccount(NidLoginFeatureModule.provideNidLoginRepository())
    internal val deleteToken = DeleteToken(NidLoginFeatureModule.provideNidLoginRepository())

    /**
     * Swallows every exception without touching any LiveData, so a failure inside deleteToken or
     * logout stops that coroutine with nothing shown to the user.
     */
    private val coroutineExceptionHandler = CoroutineExceptionHandler { _, _ ->
    }

    /**
     * Only UnknownHostException is turned into a network error message; any other exception thrown
     * during token login ends the coroutine silently.
     */
    private val coroutineExceptionHandlerWithErrorMessage = CoroutineExceptionHandler { _, exception ->
        if (exception is UnknownHostException) {
            _errorMessage.value = NLoginGlobalString.NETWORK_STATE_NOT_AVAILABLE.getValue(
                NidAppContext.ctx
            )
        }
    }

    private val _simpleLoginIdList = MutableLiveData<List<NidSimpleLoginId>>(listOf())
    private val _isLoginCompleted = MutableLiveData(false)
    private val _webViewUrl = MutableLiveData<String?>(null)
    /**
     * Starts as an empty string rather than null, and is internal so other code in the module can
     * post errors to the same observer.
     */
    internal val _errorMessage = MutableLiveData<String?>("")
    private val _isExpiredToken = MutableLiveData(false)

    val errorMessage: LiveData<String?>
        get() = _errorMessage

    val simpleLoginIdList: LiveData<List<NidSimpleLoginId>>
        get() = _simpleLoginIdList

    val webViewUrl: LiveData<String?>
        get() = _webViewUrl

    val isExpiredToken: LiveData<Boolean>
        get() = _isExpiredToken

    val isLoginCompleted: LiveData<Boolean>
        get() = _isLoginCompleted

    /**
     * Filled by afterLogin just before it posts webViewUrl or isExpiredToken, so the screen
     * reacting to those signals knows which account and type the result belongs to.
     */
    var id: String? = null

    var loginType: LoginType? = null

    var message: String? = null

    var isAuthOnly = false

    /**
     * 토큰으로 자동 로그인시 토큰값이 간편 로그인 리스트에 없는경우를 체크
     */
    fun isInvalidateSimpleLoginToken(simpleLoginId: NidSimpleLoginId, accountList: List<String>): Boolean {
        // Returns false when the account list holds the id's fullId. For example, with list ["a"]
        // and id "a", the token is valid and nothing is reported. Otherwise the method returns
        // true after reporting the problem: by toast when the list is empty, or through
        // errorMessage when other accounts remain.
        if (accountList.contains(simpleLoginId.fullId)) return false

        if (accountList.isEmpty()) {
            NidAppContext.toast(R.string.nid_simple_login_modal_view_invalid_token)
        } else {
            _errorMessage.value = NidAppContext.getString(R.string.nid_simple_login_modal_view_invalid_token)
        }
        return true
    }

    fun loginByToken(
        simpleLoginId: NidSimpleLoginId,
        deviceId: String,
        locale: String,
        reason: LoginRequestReasonForStatistics? = null,
        broadcastSender: NidBroadcastSender
    ) {
        val id = simpleLoginId.fullId
        // Fixed to TOKEN, so a failed login in afterLogin takes the TOKEN branch (cancel message
        // or expired token) rather than the simple-login branch.
        val loginType = LoginType.TOKEN

        viewModelScope.launch(coroutineExceptionHandlerWithErrorMessage) {
            // isNetworkConnected has already posted the network error, so returning here is all
            // that is needed.
            if (!isNetworkConnected()) return@launch

            processBeforeLoginByLoginType.invoke(id, loginType, broadcastSender)

            val result = getLoginResultAndTokenBySimpleToken.invoke(
                id = simpleLoginId.fullId,
                deviceId = deviceId,
                locale = locale,
                reason = reason
            )

            NidLog.d("NidLoginModalViewModel", "result.loginInfo : ${result.loginInfo}")
            NidLog.d("NidLoginModalViewModel", "result.userInfo : ${result.userInfo}")
            NidLog.d("NidLoginModalViewModel", "result.rsaKey : ${result.rsaKey}")
            NidLog.d("NidLoginModalViewModel", "result.oauth : ${result.oauth}")

            // If the response lacks userInfo or loginInfo, the coroutine ends after the pre-login
            // step with no list refresh and no LiveData update.
            val userInfo = result.userInfo ?: return@launch
            val loginInfo = result.loginInfo ?: return@launch

            // The ID, RSA-key and credential steps run in this order before the after-login step
            // receives the same userInfo and loginInfo.
            loginProcessAssociatedWithID.invoke(userInfo)
            loginProcessAssociatedWithRSAKey.invoke(result.rsaKey)

            loginProcessAssociatedWithCredentials.invoke(
                loginType = loginType,
                userInfo = userInfo,
                loginInfo = loginInfo
            )

            processAfterLoginByLoginType.invoke(
                id = id,
                loginType = loginType,
                loginInfo = loginInfo,
                userInfo = userInfo,
                broadcastSender = broadcastSender
            )

            // The list is refreshed before afterLogin posts its signals, so observers of those
            // signals see the updated accounts.
            fetchSimpleLoginIdList()
            afterLogin(id, loginType, loginInfo)
        }
    }

    private fun afterLogin(id: String, loginType: LoginType, loginInfo: NidLoginInfo) {
        // A web view wins over every other outcome whenever the server returns a non-empty
        // inAppView and the code asks for it.
        if (!loginInfo.inAppView.isNullOrEmpty() && (loginInfo.code.isNeedShowWebView)) {
            this.id = id
            this.loginType = loginType
            _webViewUrl.value = loginInfo.inAppView
        } else if (!loginInfo.isLoginSuccess && loginType == LoginType.TOKEN) {
            val errorMessage =
                if (loginInfo.text.isNullOrEmpty()) loginInfo.code.errorCode.getValue(NidAppContext.ctx) else loginInfo.text
            // A user cancel only shows its message. Any other TOKEN failure marks the token as
            // expired and stores the id and message for the follow-up screen.
            if (loginInfo.code.errorCode == LoginErrorCode.COMMON_SIGNIN_USER_CANCEL_ERROR) {
                _errorMessage.value = errorMessage
            } else {
                this.id = id
                this.message = errorMessage
                // isAuthOnly is the inverse of loginType.isSaveResult(), so a type that does not
                // save its result is treated as authentication only.
                this.isAuthOnly = !loginType.isSaveResult()
                _isExpiredToken.value = true
            }
        } else {
            if (loginInfo.isLoginSuccess) {
                if (loginInfo.isLoginFail) {
                    // fail
                    _errorMessage.value = loginInfo.text
                } else if (!loginInfo.isLoginSuccess && !loginInfo.isLoginFail) {
                    // cancel
                    _errorMessage.value = loginInfo.code.errorCode.getValue(NidAppContext.ctx)
                }
            } else {
                // This branch handles failures for types other than TOKEN: simple-login types are
                // flagged as expired, and the rest get the upgrade-failed message.
                if (loginType.isSimpleLogin()) {
                    this.id = id
                    this.message = loginInfo.text
                    this.isAuthOnly = !loginType.isSaveResult()
                    _isExpiredToken.value = true
                } else {
                    _errorMessage.value = NidAppContext.getString(R.string.nloginglobal_signin_upgrade_to_simple_id_failed)
                }
            }
        }

        // Checked apart from the branches above, so a successful login that also opens a web view
        // posts both webViewUrl and isLoginCompleted.
        if (loginInfo.isLoginSuccess) {
            _isLoginCompleted.value = true
        }
    }

    fun fetchSimpleLoginIdList() {
        val simpleLoginIdList = mutableListOf<NidSimpleLoginId>()
        val accountList = NidAccountManager.getAccountList() ?: emptyList()
        val effectiveId = NidLoginManager.getEffectiveId()

        // An account that is logged in but has no saved token still gets listed, marked as not
        // preferred and with timestamp 0.
        if (NidLoginManager.isLoggedIn() && !effectiveId.isNullOrEmpty() && !accountList.contains(effectiveId)) {
            // 로그인은 되었는데 토큰이 없는경우
            val loggedInId = NidSimpleLoginId(
                fullId = effectiveId,
                isLoggedIn = true,
                isPreferred = false,
                tokenCreatedTimeStamp = 0
            )

            simpleLoginIdList.add(loggedInId)
        }

        accountList.forEach { id ->
            val simpleLoginId = NidSimpleLoginId(
                fullId = id,
                isLoggedIn = effectiveId == id,
                isPreferred = true,
                tokenCreatedTimeStamp = NidAccountManager.getTokenCreatedTimeStamp(id)
            )

            simpleLoginIdList.add(simpleLoginId)
        }

        // Both sorts are stable, so the logged-in entry ends up first and the rest keep ascending
        // timestamp order. For example, with a at 300, b at 100 and a logged in, the result is [a,
        // b]; with nobody logged in it is [b, a].
        simpleLoginIdList.sortBy { it.tokenCreatedTimeStamp }
        simpleLoginIdList.sortByDescending { it.isLoggedIn }

        _simpleLoginIdList.value = simpleLoginIdList
    }

    private fun isNetworkConnected(): Boolean {
        // Posts the network error itself, so callers only need to stop when this returns false.
        if (!NidNetworkUtil.isDataConnected()) {
            _errorMessage.value = NLoginGlobalString.NETWORK_STATE_NOT_AVAILABLE.getValue(
                NidAppContext.ctx
            )
            return false
        }
        return true
    }

    fun deleteToken(id: String, deviceId: String) {
        viewModelScope.launch(coroutineExceptionHandler) {
            // Without both a token and a token secret, nothing is removed and the list is not
            // refreshed.
            val token = NidAccountManager.getToken(id) ?: return@launch
            val tokenSecret = NidAccountManager.getTokenSecret(id) ?: return@launch

            // The local account is removed before the server delete, so it stays gone even if the
            // request fails.
            removeAccount.invoke(id)

            val result = deleteToken.invoke(
                token = token,
                tokenSecret = tokenSecret,
                deviceId = deviceId,
                desiredStrictResult = true
            )

            // The delete result is only logged. Backup and the list refresh run after it, but an
            // exception in the delete skips both.
            NidLog.d(TAG, "deleteToken : $result")

            NidLoginManager.backup()
            fetchSimpleLoginIdList()
        }
    }

    fun logout(
        reason: LoginRequestReasonForStatistics? = null,
        broadcastSender: NidBroadcastSender
    ) {
        NidLog.d(TAG, "called logout()")
        viewModelScope.launch(coroutineExceptionHandler) {
            val effectiveId = NidLoginManager.getEffectiveId()
            // The cookie is read before the pre-logout credentials step runs.
            val cookie = NidCookieManager.getInstance().getNidCookie(true)

            broadcastSender.messageLogoutStart(effectiveId)

            logoutPreProcessAssociatedWithCredentials.invoke()

            val logoutResult = getLogoutResult.invoke(cookie = cookie, reason = reason)
            NidLog.d(TAG, "logoutResult : $logoutResult")

            // A missing userInfo or loginInfo ends the coroutine after messageLogoutStart was
            // sent, so messageLogoutFinish, backup and the list refresh do not run.
            val userInfo = logoutResult.userInfo ?: return@launch
            val loginInfo = logoutResult.loginInfo ?: return@launch

            logoutPostProcessAssociatedWithCredentials.invoke(
                userInfo = userInfo,
                loginInfo = loginInfo
            )
            logoutPostProcessAssociatedWithID.invoke()
            broadcastSender.messageLogoutFinish()

            NidLoginManager.backup()
            fetchSimpleLoginIdList()
        }
    }

    companion object {
        const val TAG = "NidSimpleLoginModalViewModel"
    }
}
