/* Stand-in for the sign-in SDK's login message holder (the SDK is not served here). */
package com.navercorp.nid.login.api.model;

public class LoginResultInfo {
    public String mResultCode;
    public String mResultTitle;
    public String mResultText;
    public LoginErrorCode mErrorMsgCode = LoginErrorCode.NONE;
}
