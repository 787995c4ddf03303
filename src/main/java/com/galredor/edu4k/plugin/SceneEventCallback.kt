/*
 * Callback interface that delivers a scene name with a string body.
 */
package com.galredor.edu4k.plugin

interface SceneEventCallback {
    fun onComplete(sceneName: String, body: String)
}
