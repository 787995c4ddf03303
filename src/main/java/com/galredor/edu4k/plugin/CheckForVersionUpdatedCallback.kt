/*
 * Reports, as one Boolean, whether an update is needed.
 */
package com.galredor.edu4k.plugin

interface CheckForVersionUpdatedCallback {
    fun onComplete(needToUpdate: Boolean)
}
