/* Stand-in for the sign-in SDK's log user source (the SDK is not served here). */
package com.navercorp.nid.nelo.data.local

import com.navercorp.nid.nelo.base.LoginInfoService

class NeloLocalDataSource(private val loginInfoService: LoginInfoService?) {
    fun userId(): String = loginInfoService?.getUserId() ?: ""
}
