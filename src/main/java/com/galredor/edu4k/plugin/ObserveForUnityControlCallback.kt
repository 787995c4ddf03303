/*
 * One-method callback interface that hands a single message string to its implementer.
 */
package com.galredor.edu4k.plugin

interface ObserveForUnityControlCallback {
    fun onComplete(message: String)
}
