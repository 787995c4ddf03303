/*
 * Routes click-event sends through one INidNClicks implementation registered by init. Each static
 * entry point forwards its arguments unchanged and returns that implementation's result, or false
 * before init has been called. Every read and write of the implementation happens under the
 * object's lock.
 */
package com.navercorp.nid.nclicks

import androidx.annotation.Keep

@Keep
object NidNClicks {

    /**
     * Null until init runs. A later init call replaces the current implementation.
     */
    private var nClickInterface: INidNClicks? = null

    @JvmStatic
    fun init(nClickInterface: INidNClicks) {
        // The lock makes a later send see the newly set implementation. Because each send holds
        // the same lock for the whole forwarded call, init cannot swap the implementation in the
        // middle of a call.
        synchronized(this) {
            this.nClickInterface = nClickInterface
        }
    }

    @JvmStatic
    fun send(serviceCode: String): Boolean {
        synchronized(this) {
            // With no implementation registered, this yields false, which is the same value an
            // unsuccessful send would give.
            return nClickInterface?.send(serviceCode) ?: false
        }
    }

    @JvmStatic
    fun send(serviceCode: String, rank: Int): Boolean {
        synchronized(this) {
            return nClickInterface?.send(serviceCode, rank) ?: false
        }
    }

    @JvmStatic
    fun send(serviceCode: String, tag: String): Boolean {
        synchronized(this) {
            return nClickInterface?.send(serviceCode, tag) ?: false
        }
    }

    @JvmStatic
    fun sendWithParam(serviceCode: String, parameter: String): Boolean {
        synchronized(this) {
            return nClickInterface?.sendWithParam(serviceCode, parameter) ?: false
        }
    }

    @JvmStatic
    fun sendWithTheme(serviceCode: String, themeId: String, themeType: String): Boolean {
        synchronized(this) {
            return nClickInterface?.sendWithTheme(serviceCode, themeId, themeType) ?: false
        }
    }

    @JvmStatic
    fun sendWithParamAndUrl(serviceCode: String, parameter: String, url: String): Boolean {
        synchronized(this) {
            return nClickInterface?.sendWithParamAndUrl(serviceCode, parameter, url) ?: false
        }
    }
}
