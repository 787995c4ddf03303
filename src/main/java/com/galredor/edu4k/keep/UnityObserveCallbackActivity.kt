/*
 * Keeps the callbacks that the Unity side registers through the observeFor methods, so that
 * subclasses can fire them through the protected fields, and reports network changes itself. In
 * onCreate it builds a NetworkStateCallback. That callback's connect handler reports the network
 * type. Its disconnect handler either reports "disabled" at once or starts a NetworkHandler that
 * re-checks every 100 ms on the main looper. onDestroy stops that polling and unregisters the
 * network callback.
 */
package com.galredor.edu4k.keep

import android.annotation.SuppressLint
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import app.localdata.AppUtils
import app.localdata.NetworkStateCallback
import app.localdata.NetworkUtils
import app.ui.BaseActivity
import app.log.Logger
import com.galredor.edu4k.plugin.AppSettingsChangedCallback
import com.galredor.edu4k.plugin.ChangeScreenOrientationCallback
import com.galredor.edu4k.plugin.ChangedUnitySceneCallback
import com.galredor.edu4k.plugin.NetworkChangedCallback
import com.galredor.edu4k.plugin.ObserveForLoginInfoChangedCallback
import com.galredor.edu4k.plugin.ObserveForUnityControlCallback
import com.galredor.edu4k.plugin.RequestAPICallback
import com.galredor.edu4k.plugin.SceneEventCallback
import com.galredor.edu4k.plugin.UIInterfaceOrientationCallback
import com.galredor.edu4k.plugin.WebEventCallback

abstract class UnityObserveCallbackActivity : BaseActivity() {
    companion object {

        const val JSON_PROPERTY_FACE_LANDMARKS = "faceLandmarks"
        const val JSON_PROPERTY_EULER_ANGLE = "eulerAngle"
        const val JSON_PROPERTY_IMAGE_BOUNDS = "imageBounds"
        const val JSON_PROPERTY_WIDTH = "width"
        const val JSON_PROPERTY_HEIGHT = "height"
        const val JSON_PROPERTY_SCENE_OPTION = "sceneOption"
    }

    //region == start : NetworkHandler Class ==
    // Re-checks the network every 100 ms and reports "disabled" once it is lost
    @SuppressLint("HandlerLeak")
    private class NetworkHandler(val activity: UnityObserveCallbackActivity) : Handler(Looper.getMainLooper()) {
        /**
         * Runs on the main looper for each queued message. The re-post at the end goes through
         * activity.networkHandler rather than this, so once onConnected or onDestroy sets that
         * field to null the chain stops.
         */
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            if (!NetworkUtils.isNetworkAvailable()) {
                activity.networkChangedCallback?.onComplete("disabled")
                // Dropping the handler ends the loop; a later disconnect event creates a fresh
                // one.
                activity.networkHandler = null
            } else {
                activity.networkHandler?.sendEmptyMessageDelayed(0, 100)
            }
        }
    }
    //endregion == end :  NetworkHandler Class ==

    private var networkHandler: NetworkHandler? = null
    /**
     * Built in onCreate and unregistered in onDestroy; it is null before onCreate runs.
     */
    private var networkStateCallback: NetworkStateCallback? = null

    protected var unityControlCallback: ObserveForUnityControlCallback? = null
    protected var sceneEventCallback: SceneEventCallback? = null
    /**
     * Receives either AppUtils.getNetworkType() or the literal "disabled". While it is unset, the
     * safe calls skip every network report.
     */
    private var networkChangedCallback: NetworkChangedCallback? = null
    protected var orientationCallback: UIInterfaceOrientationCallback? = null
    protected var screenOrientationCallback: ChangeScreenOrientationCallback? = null
    protected var webEventCallback: WebEventCallback? = null
    protected var appSettingsChangedCallback: AppSettingsChangedCallback? = null
    /**
     * Fired by UnityInterfaceActivity with the new kid's profile when the chosen kid changes.
     */
    protected var loginInfoChangedCallback: ObserveForLoginInfoChangedCallback? = null
    protected var unitySceneCallback: ChangedUnitySceneCallback? = null


    /**
     * LinkedHashMap keeps String keys in insertion order when iterated. Each key maps to one
     * RequestAPICallback, so putting the same key again replaces the earlier callback.
     */
    protected val requestKeyMap: MutableMap<String, RequestAPICallback> = LinkedHashMap()
    protected var unityLooper: Looper? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // onConnected removes pending polls and clears the handler before reporting, so a stale poll
        // cannot report "disabled" after it.
        networkStateCallback = NetworkStateCallback(activity = this,
                onConnected = {
                    this.networkHandler?.removeCallbacksAndMessages(null)
                    this.networkHandler = null
                    this.networkChangedCallback?.onComplete(AppUtils.getNetworkType())
                },
                onDisconnected = {
                    if (!NetworkUtils.isNetworkAvailable()) {
                        // Already offline, so the state is reported at once without polling.
                        this.networkChangedCallback?.onComplete("disabled")
                    } else {
                        // Online: poll every 100 ms until the network is lost or onConnected clears
                        // the handler.
                        this.networkHandler = NetworkHandler(this@UnityObserveCallbackActivity)
                        this.networkHandler?.sendEmptyMessageDelayed(0, 100)
                    }
                }
        )

    }

    override fun onDestroy() {
        // Ends the polling and the network callback, which would otherwise keep this destroyed
        // activity and go on reporting for it.
        this.networkHandler?.removeCallbacksAndMessages(null)
        this.networkHandler = null
        networkStateCallback?.unregister()
        // super.onDestroy() runs last, so polling and the network callback are stopped before the
        // base activity tears down.
        super.onDestroy()
    }

    /**
     * Each observeFor method keeps a single callback per event. Calling it again replaces the
     * earlier observer, and none of these setters can reset the field to null.
     */
    fun observeForAppSettingsChanged(callback: AppSettingsChangedCallback) {
        this.appSettingsChangedCallback = callback
    }

    fun observeForChangeScreenOrientationToLandscape(callback: ChangeScreenOrientationCallback) {
        this.screenOrientationCallback = callback
    }

    fun observeForLoginInfoChanged(callback: ObserveForLoginInfoChangedCallback) {
        this.loginInfoChangedCallback = callback
    }

    fun observeForNetworkChanged(callback: NetworkChangedCallback) {
        this.networkChangedCallback = callback
    }

    fun observeForSceneEvent(callback: SceneEventCallback) {
        this.sceneEventCallback = callback
    }

    fun observeForUIInterfaceOrientation(callback: UIInterfaceOrientationCallback) {
        this.orientationCallback = callback
    }

    fun observeForUnityControl(callback: ObserveForUnityControlCallback) {
        this.unityControlCallback = callback
    }

    fun observeForUnitySceneChanged(callback: ChangedUnitySceneCallback) {
        this.unitySceneCallback = callback
    }

    fun observeForWebEvent(callback: WebEventCallback) {
        this.webEventCallback = callback
    }

    /**
     * Logs the flag and forwards it; with no observer set, only the log happens.
     */
    fun sendUnitySceneCallback(isFrontUnityScene: Boolean) {
        Logger.debug("isFrontUnityScene = $isFrontUnityScene")
        unitySceneCallback?.onComplete(isFrontUnityScene)
    }

}
