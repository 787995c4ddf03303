/* Stand-in for the sign-in SDK's HMAC holder (the SDK is not served here): the receiver of NidHmacExt's functions. */
package com.navercorp.nid.crypto

object NidHmac
