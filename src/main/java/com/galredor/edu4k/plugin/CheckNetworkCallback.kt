/*
 * Returns the current network type as a String.
 */
package com.galredor.edu4k.plugin

interface CheckNetworkCallback {
    fun onComplete(networkType: String)
}
