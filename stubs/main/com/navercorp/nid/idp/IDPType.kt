/* Stand-in for the sign-in SDK's identity-provider kinds (the SDK is not served here). */
package com.navercorp.nid.idp

enum class IDPType { GOOGLE, LINE, FACEBOOK }
