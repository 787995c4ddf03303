/*
 * Callback interface whose single method receives an integer orientation.
 */
package com.galredor.edu4k.plugin

interface UIInterfaceOrientationCallback {
    fun onComplete(orientation: Int)
}
