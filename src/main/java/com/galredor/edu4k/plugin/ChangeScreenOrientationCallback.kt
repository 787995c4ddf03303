/*
 * Reports a screen orientation change as a single landscape flag.
 */
package com.galredor.edu4k.plugin

interface ChangeScreenOrientationCallback {
    fun onComplete(isLandscape: Boolean)
}
