/* Stand-in for the sign-in SDK's theme modes (the SDK is not served here); mode is an AppCompat night mode. */
package com.navercorp.nid.login.domain.vo

import androidx.appcompat.app.AppCompatDelegate

enum class NidThemeMode(val mode: Int) {
    DEFAULT(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM),
    LIGHT(AppCompatDelegate.MODE_NIGHT_NO),
    DARK(AppCompatDelegate.MODE_NIGHT_YES)
}
