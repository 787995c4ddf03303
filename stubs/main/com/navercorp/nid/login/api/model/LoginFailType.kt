/* Stand-in for the sign-in SDK's login failure kinds (the SDK is not served here). */
package com.navercorp.nid.login.api.model

enum class LoginFailType { NONE, WRONG_PASSWORD, INVALID_TOKEN, NETWORK, UNKNOWN }
