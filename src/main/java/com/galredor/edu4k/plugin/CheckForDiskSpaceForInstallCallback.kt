/*
 * Returns total and free byte counts together, both as Long.
 */
package com.galredor.edu4k.plugin

interface CheckForDiskSpaceForInstallCallback {
    fun onComplete(totalBytes: Long, freeBytes: Long)
}
