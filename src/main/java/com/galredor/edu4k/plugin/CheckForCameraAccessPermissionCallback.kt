/*
 * Returns whether camera access is allowed, as one Boolean.
 */
package com.galredor.edu4k.plugin

interface CheckForCameraAccessPermissionCallback {
    fun onComplete(isAllow: Boolean)
}
