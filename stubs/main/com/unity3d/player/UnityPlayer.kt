// Stand-in for the Unity player (com.unity3d.player.UnityPlayer of Unity's unity-classes.jar, not served):
// a plain FrameLayout that draws no game and records its lifecycle calls so tests can see them.
package com.unity3d.player

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.view.InputEvent
import android.widget.FrameLayout

@SuppressLint("ViewConstructor")
open class UnityPlayer @JvmOverloads constructor(
    context: Context,
    private val lifecycleEvents: IUnityPlayerLifecycleEvents? = null,
) : FrameLayout(context) {

    /** Every lifecycle call in order ("pause", "resume", "destroy", ...), for tests. */
    val calls: MutableList<String> = ArrayList()

    /** True between pause() and resume(), as the real player stops its game loop. */
    var isPaused: Boolean = false
        private set

    init {
        if (context is Activity) currentActivity = context
    }

    fun pause() {
        isPaused = true
        calls.add("pause")
    }

    fun resume() {
        isPaused = false
        calls.add("resume")
    }

    fun destroy() {
        calls.add("destroy")
        if (currentActivity === context) currentActivity = null
        lifecycleEvents?.onUnityPlayerQuitted()
    }

    fun windowFocusChanged(hasFocus: Boolean) {
        calls.add("windowFocusChanged:$hasFocus")
    }

    /**
     * Only records the call; Unity's player passes the new configuration on to the game.
     */
    fun configurationChanged(newConfig: Configuration) {
        calls.add("configurationChanged")
    }

    fun lowMemory() {
        calls.add("lowMemory")
    }

    fun newIntent(intent: Intent) {
        calls.add("newIntent")
    }

    /**
     * Only records the event and always returns true; Unity's player hands the event on to the
     * running game.
     */
    fun injectEvent(event: InputEvent): Boolean {
        calls.add("injectEvent")
        return true
    }

    companion object {
        /** The activity that hosts the player; the game's plugins call back into it. */
        @JvmField
        var currentActivity: Activity? = null
    }
}
