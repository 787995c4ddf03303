/* Stand-in for the sign-in SDK's account constants (the SDK is not served here). */
package com.navercorp.nid.account

object AccountDefine {
    const val ACCOUNT_TYPE: String = "com.nhn.android.login"
}
