/*
 * Stand-in for the sign-in SDK's login result (the SDK is not served here). Java, like the SDK, so that
 * callers may use both the property and the setter forms. It reads the login server's answer (XML leaves
 * code, text, id, effective_id, id_type, token, token_secret; or the JSON parts) and, after a login, keeps
 * the session: cookies, ids, the device token and the login broadcast.
 */
package com.navercorp.nid.login.api.model;

import android.content.Context;
import com.navercorp.nid.account.NaverAccount;
import com.navercorp.nid.account.NidAccountManager;
import com.navercorp.nid.login.api.LoginType;
import com.navercorp.nid.login.cookie.NidCookieManager;
import com.navercorp.nid.login.network.model.LoginInfoData;
import com.navercorp.nid.login.network.model.OAuthData;
import com.navercorp.nid.login.network.model.RsaKeyData;
import com.navercorp.nid.login.network.model.UserInfoData;
import com.navercorp.nid.login.ui.broadcast.NidBroadcastSender;
import com.navercorp.nid.preference.NidLoginPreferenceManager;

public class LoginResult extends ResponseData {
    public enum LoginResultType { NONE, SUCCESS, FAIL, CONNECTION_FAIL, NO_PEER_CERTIFICATE, CONNECTION_TIMEOUT, UNKNOWN_FAIL }

    private LoginResultType mLoginResultCode = LoginResultType.NONE;
    private ResponseData mResponseData;
    private LoginInfoData mLoginInfo;
    public final LoginResultInfo mLoginResultInfo = new LoginResultInfo();

    public ResponseData getResponseData() { return mResponseData; }

    public void setResponseData(ResponseData data) {
        mResponseData = data;
        mStat = data.mStat;
        mContent = data.mContent;
        mCookieList = data.mCookieList;
        mValues.clear();
        mValues.putAll(data.mValues);
        String code = getValue("code");
        if (data.mStat != ResponseDataStat.SUCCESS) {
            mLoginResultCode = LoginResultType.UNKNOWN_FAIL;
        } else {
            mLoginResultCode = "SUCCESS".equals(code) ? LoginResultType.SUCCESS : LoginResultType.FAIL;
        }
        mLoginResultInfo.mResultCode = code;
        mLoginResultInfo.mResultTitle = getValue("title");
        mLoginResultInfo.mResultText = getValue("text");
    }

    public LoginResultType getLoginResultCode() { return mLoginResultCode; }

    public void setLoginResultCode(LoginResultType type) { mLoginResultCode = type; }

    public LoginInfoData getLoginResultData() { return mLoginInfo; }

    public void setLoginResultData(LoginInfoData info) {
        mLoginInfo = info;
        if (info == null) return;
        mValues.put("code", info.getResult());
        mLoginResultCode = "SUCCESS".equals(info.getResult()) ? LoginResultType.SUCCESS : LoginResultType.FAIL;
        mLoginResultInfo.mResultCode = info.getResult();
        mLoginResultInfo.mResultTitle = info.getTitle();
        mLoginResultInfo.mResultText = info.getText();
    }

    public void setLoginResultData(UserInfoData info) {
        if (info == null) return;
        put("id", info.getId());
        put("effective_id", info.getEffectiveId());
        put("id_type", info.getIdType());
    }

    public void setLoginResultData(OAuthData info) {
        if (info == null) return;
        put("token", info.getToken());
        put("token_secret", info.getTokenSecret());
    }

    public void setLoginResultData(RsaKeyData info) {
        if (info == null) return;
        put("key_name", info.getKeyName());
    }

    private void put(String key, String value) {
        if (value != null) mValues.put(key, value);
    }

    public boolean isLoginSuccess() { return mLoginResultCode == LoginResultType.SUCCESS; }

    /** The full id the server logged in ("kid@naver.com" style for group ids, else the plain id). */
    public String getFullId() { return getValue("id"); }

    public String getEffectiveId() {
        String effective = getValue("effective_id");
        return effective != null ? effective : NaverAccount.getEffectiveIdFromFullId(getFullId());
    }

    public String getToken() { return getValue("token"); }

    public String getTokenSecret() { return getValue("token_secret"); }

    @Override
    public void setResultCode(ResponseDataStat stat, String message) {
        super.setResultCode(stat, message);
        mLoginResultCode = LoginResultType.UNKNOWN_FAIL;
    }

    /**
     * After a login answer: on success keeps the session cookies (unless the kind keeps none), the ids and,
     * when [isSave] and the answer holds one, the device token; sends login.finished when asked.
     */
    public void processAfterLogin(Context ctx, boolean isSave, boolean isSendBroadcast, String id, LoginType loginType) {
        NidLoginPreferenceManager prefs = NidLoginPreferenceManager.INSTANCE;
        if (isLoginSuccess()) {
            String fullId = getFullId() != null ? getFullId() : id;
            if (loginType != LoginType.GET_TOKEN_NOCOOKIE) {
                NidCookieManager.getInstance().setCookie(NidCookieManager.NID_URL, mCookieList);
                prefs.setAccountInfoNaverFullId(fullId);
                prefs.setAccountInfoEffectiveId(getEffectiveId());
                prefs.setIdType(getValue("id_type"));
                prefs.setLastLoginData(fullId, loginType);
                prefs.setLastLoginSuccessId(fullId);
                prefs.setLastLoginSuccessTimestamp(System.currentTimeMillis() / 1000);
            }
            if (isSave && getToken() != null && getTokenSecret() != null) {
                NidAccountManager.setAccountOnManager(ctx, fullId, getToken(), getTokenSecret());
            }
        } else {
            prefs.setLastLoginFailed("INVALID_TOKEN".equals(getValue("error")) ? LoginFailType.INVALID_TOKEN
                    : "WRONG_PASSWORD".equals(getValue("error")) ? LoginFailType.WRONG_PASSWORD : LoginFailType.UNKNOWN);
        }
        if (isSendBroadcast) {
            new NidBroadcastSender(ctx).messageLoginFinish(isLoginSuccess(), getEffectiveId(), loginType);
        }
    }

    /** After a cookie refresh: keeps the renewed cookies. */
    public void prcessAfterRefreshCookie(Context ctx) {
        if (isLoginSuccess()) NidCookieManager.getInstance().setCookie(NidCookieManager.NID_URL, mCookieList);
    }

    /** After a logout or token deletion of [id]: forgets the logged-in ids when they are [id]'s. */
    public void processAfterLogout(Context ctx, boolean isSave, boolean isSendBroadcast, String id, LoginType loginType) {
        NidLoginPreferenceManager prefs = NidLoginPreferenceManager.INSTANCE;
        String fullId = prefs.getNaverFullId();
        if (fullId == null || id == null || fullId.equals(id) || NaverAccount.getRidOfNaverEmail(fullId).equals(id)) {
            NidCookieManager.getInstance().removeNidCookie();
            prefs.setAccountInfoEffectiveId(null);
            prefs.setAccountInfoNaverFullId(null);
        }
        if (isSendBroadcast) new NidBroadcastSender(ctx).messageLogoutFinish();
    }
}
