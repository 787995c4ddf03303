/*
 * Callback interface that receives a Boolean result and a string.
 */
package com.galredor.edu4k.plugin

interface UserInfoCallback {
    fun onComplete(res: Boolean, str: String)
}
