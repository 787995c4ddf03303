/*
 * Returns a validity flag together with the user data as a String.
 */
package com.galredor.edu4k.plugin

interface GetUserInfoDataCallback {
    fun onComplete(isValid: Boolean, userData: String)
}
