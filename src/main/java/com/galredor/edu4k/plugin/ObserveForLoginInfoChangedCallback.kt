/*
 * Callback interface whose only method delivers one string, named info.
 */
package com.galredor.edu4k.plugin

interface ObserveForLoginInfoChangedCallback {
    fun onComplete(info: String)
}
