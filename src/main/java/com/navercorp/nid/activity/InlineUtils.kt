/*
 * Inline gates that run the given block only when the matching LoginDefine flag is true.
 */
package com.navercorp.nid.activity

import com.navercorp.nid.login.LoginDefine

inline fun isEnableTransition(action: () -> Unit) {
    if (LoginDefine.TURN_ON_TRANSITION) {
        action()
    }
}

inline fun isLockOrientation(action: () -> Unit) {
    if (LoginDefine.ORIENTATION_LOCK) {
        action()
    }
}
