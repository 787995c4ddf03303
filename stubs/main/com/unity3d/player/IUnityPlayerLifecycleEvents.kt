// Stand-in for Unity's com.unity3d.player.IUnityPlayerLifecycleEvents (unity-classes.jar, not served).
package com.unity3d.player

interface IUnityPlayerLifecycleEvents {
    fun onUnityPlayerUnloaded()
    fun onUnityPlayerQuitted()
}
