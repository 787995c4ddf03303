/*
 * Hosts the Unity player for its whole life. onCreate builds the UnityPlayer, adds its view and
 * creates the pose engine, and every later lifecycle, memory, focus, configuration, key and motion
 * callback is passed on to that one player. mUnityPlayer and humanPoseEngine are inherited fields
 * that onCreate must set before any other callback touches them, and onDestroy frees both before
 * the parent's teardown. Configuration changes also feed the two nullable orientation observers
 * held by the parent.
 */
package com.galredor.edu4k.screen

import android.content.ComponentCallbacks2
import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.view.KeyEvent
import android.view.MotionEvent
import com.galredor.edu4k.graphicsengine.HumanPoseEngine
import com.galredor.edu4k.keep.UnityInterfaceActivity
import com.unity3d.player.IUnityPlayerLifecycleEvents
import com.unity3d.player.UnityPlayer

/**
 * The Unity screen SplashActivity starts: the concrete subclass of the keep activities, whose
 * public methods Unity calls (UnityPlayer.currentActivity). Like Unity's own UnityPlayerActivity it
 * creates the player and forwards the activity's lifecycle, input and configuration to it; it also
 * creates the pose engine and fires the orientation observers Unity registered.
 */
class UnityPlayerActivity : UnityInterfaceActivity(), IUnityPlayerLifecycleEvents {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The activity is both the Context and the lifecycle listener, so the player's unload and
        // quit notices arrive at the two overrides below.
        mUnityPlayer = UnityPlayer(this, this)
        // The player's view goes into the layout's unityLayout, under the splash cover that
        // didLoadedForSceneName("startUnitySplash") fades out.
        addUnityPlayer()
        humanPoseEngine = HumanPoseEngine(this, applyInterpolation)
        mUnityPlayer.requestFocus()
    }

    // Unity asked to unload its player: the app goes to the background, as Unity's activity does.
    override fun onUnityPlayerUnloaded() {
        moveTaskToBack(true)
    }

    override fun onUnityPlayerQuitted() {}

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // setIntent makes later getIntent calls return this intent instead of the one that first
        // started the activity.
        setIntent(intent)
        mUnityPlayer.newIntent(intent)
    }

    override fun onDestroy() {
        // The player and engine are torn down before super.onDestroy, the reverse of their
        // creation after super.onCreate.
        mUnityPlayer.destroy()
        humanPoseEngine.release()
        super.onDestroy()
    }

    override fun onPause() {
        super.onPause()
        mUnityPlayer.pause()
    }

    override fun onResume() {
        super.onResume()
        mUnityPlayer.resume()
    }

    override fun onLowMemory() {
        super.onLowMemory()
        mUnityPlayer.lowMemory()
    }

    override fun onTrimMemory(level: Int) {
        super.onTrimMemory(level)
        // Only TRIM_MEMORY_RUNNING_CRITICAL is passed on, as a low-memory call; no milder trim
        // level reaches the player.
        if (level == ComponentCallbacks2.TRIM_MEMORY_RUNNING_CRITICAL) {
            mUnityPlayer.lowMemory()
        }
    }

    /**
     * The player learns the new configuration first; then Unity's orientation observers get the
     * requested orientation (1..4) and whether the screen is now landscape.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        mUnityPlayer.configurationChanged(newConfig)
        orientationCallback?.onComplete(getUIInterfaceOrientation())
        screenOrientationCallback?.onComplete(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE)
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        mUnityPlayer.windowFocusChanged(hasFocus)
    }

    // Keys, the back key included, go to Unity: its scene answers the back key by calling
    // didLoadedForSceneName("back").
    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        // Only ACTION_MULTIPLE events are injected here; ordinary key downs and ups continue
        // through normal dispatch into onKeyDown and onKeyUp, which forward them.
        @Suppress("DEPRECATION")
        if (event.action == KeyEvent.ACTION_MULTIPLE) return mUnityPlayer.injectEvent(event)
        return super.dispatchKeyEvent(event)
    }

    /**
     * The player's return value is the answer, so an unconsumed key falls back to the activity's
     * default handling.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean = mUnityPlayer.injectEvent(event)

    override fun onKeyUp(keyCode: Int, event: KeyEvent): Boolean = mUnityPlayer.injectEvent(event)

    override fun onTouchEvent(event: MotionEvent): Boolean = mUnityPlayer.injectEvent(event)

    override fun onGenericMotionEvent(event: MotionEvent): Boolean = mUnityPlayer.injectEvent(event)
}
