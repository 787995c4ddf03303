/*
 * Reports the network type string, or "disabled" when the network is lost.
 */
package com.galredor.edu4k.plugin

interface NetworkChangedCallback {
    fun onComplete(networkType: String)
}
