/*
 * Callback interface whose single method reports only a success flag.
 */
package com.galredor.edu4k.plugin

interface SaveImageToPhotoAppCallback {
    fun onComplete(isSuccess: Boolean)
}
