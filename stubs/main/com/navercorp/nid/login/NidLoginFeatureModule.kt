/* Stand-in for the sign-in SDK's wiring of the new login data layer (the SDK is not served here). */
package com.navercorp.nid.login

import com.navercorp.nid.base.network.NidRetrofit
import com.navercorp.nid.login.base.network.NidLoginApi
import com.navercorp.nid.login.base.network.interceptor.NidRequestCookieInterceptor
import com.navercorp.nid.login.base.network.interceptor.NidResponseCookieInterceptor
import com.navercorp.nid.login.data.local.NidLoginLocalDataSource
import com.navercorp.nid.login.data.repository.NidLoginRepositoryImpl
import com.navercorp.nid.login.domain.repository.NidLoginRepository

object NidLoginFeatureModule {
    fun provideNidLoginRepository(): NidLoginRepository = NidLoginRepositoryImpl(
        NidLoginLocalDataSource(),
        NidRetrofit.createNidApi<NidLoginApi>(listOf(NidRequestCookieInterceptor(), NidResponseCookieInterceptor()))
    )
}
