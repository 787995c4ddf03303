/*
 * Callback interface that delivers an event name with its event body string.
 */
package com.galredor.edu4k.plugin

interface WebEventCallback {
    fun onComplete(eventName: String, eventBody: String)
}
