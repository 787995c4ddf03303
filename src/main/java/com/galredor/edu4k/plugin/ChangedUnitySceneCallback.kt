/*
 * Reports whether the Unity scene is now in front.
 */
package com.galredor.edu4k.plugin

interface ChangedUnitySceneCallback {
    fun onComplete(isFrontUnityScene: Boolean)
}
