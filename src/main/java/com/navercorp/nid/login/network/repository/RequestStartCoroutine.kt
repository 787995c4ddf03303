/*
 * Signals the start of a request to the callback and does nothing when the callback is null.
 */
package com.navercorp.nid.login.network.repository

import com.navercorp.nid.login.network.callback.NidCheckConfidentIdCallback

internal suspend fun RequestStartCoroutine(callback: NidCheckConfidentIdCallback?) = callback?.onRequestStart()
