/*
 * Package-name constants for the web view, Chrome, the Naver app and its variants, a social app
 * and the sample app.
 */
package com.navercorp.nid

import androidx.annotation.Keep

@Keep
class NidConstants {

    @Keep
    companion object {
        const val webViewPackageName = "com.google.android.webview"

        /**
         * 네이버 서비스 package Name
         */
        const val naverAppPackageName = "com.nhn.android.search"

        /**
         * SNS 서비스 package Name
         */
        const val facebookPackageName = "com.facebook.katana"

        /**
         * global sample application package name
         */
        const val PACKAGE_NAME_NID_SAMPLE = "com.navercorp.nid.sample"

        /**
         * A list, so not const; with naverAppPackageName first it holds three entries.
         */
        val naverappPackageNameList = listOf(
            naverAppPackageName,
            "com.nhn.android.search.universe",
            "com.nhn.android.search.demo"
        )

        const val chromePackageName = "com.android.chrome"
    }
}
