/*
 * Watches network connectivity, refreshes the session on each change and passes connect or
 * disconnect events to registered listeners. Initializing the object, for instance through the
 * empty init(), registers a DefaultNetworkCallback as the default network callback with
 * ConnectivityManager. Both callback methods and the broadcast onReceive path queue a task on
 * TaskExecutor that calls SessionRefresher.refreshSession and then refreshTokenExpiry, and they
 * then notify the listeners. Errors in these paths are caught and logged as warnings instead of
 * being thrown to the system.
 */
package app.receiver

import android.annotation.SuppressLint
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import app.logger.AppLogger
import app.session.SessionRefresher
import app.task.TaskExecutor
import app.util.LogTagProvider
import logging.logInfo
import logging.logWarning
import java.util.concurrent.CopyOnWriteArrayList

object NetworkChangeReceiver : BroadcastReceiver() {

    /** Added to on any thread while the network callback's thread notifies, so copied on write. */
    private val listeners: MutableList<NetworkChangeListener> = CopyOnWriteArrayList()

    /**
     * Set only by onReceive: the first broadcast still queues the refresh task but skips the
     * connectivity check and notification, and every later broadcast is handled in full.
     */
    private var ignoreFirstEvent = true
    init {
        runCatching {
            registerNetworkCallback(AppLogger.context)
        }.onFailure {
            logWarning(LogTagProvider.tag, "NetworkChangeReceiver, init error")
        }
    }

    fun init() {}

    /**
     * The loop walks a snapshot of the copy-on-write list, so a listener added during notification
     * is not called in that pass.
     */
    fun notifyConnected() {
        if (listeners.size > 0) {
            for (listener in listeners) {
                listener.onConnected()
            }
        }
    }

    fun notifyDisconnected() {
        if (listeners.size > 0) {
            for (listener in listeners) {
                listener.onDisconnected()
            }
        }
    }

    /**
     * Duplicates are not filtered, so a listener added twice is called twice per event.
     */
    fun addListener(onNetworkChangeListener: NetworkChangeListener) {
        listeners.add(onNetworkChangeListener)
    }

    interface NetworkChangeListener {
        fun onDisconnected()

        fun onConnected()
    }

    @SuppressLint("NewApi")
    class DefaultNetworkCallback : ConnectivityManager.NetworkCallback() {

        /**
         * Each task is a single object, so every execute call passes the same Runnable instance.
         */
        object CapabilitiesRefreshTask : Runnable {
            override fun run() {
                SessionRefresher.refreshSession()
                SessionRefresher.refreshTokenExpiry()
            }
        }
        object LostRefreshTask : Runnable {
            override fun run() {
                SessionRefresher.refreshSession()
                SessionRefresher.refreshTokenExpiry()
            }
        }
        /**
         * The refresh is queued on every capabilities change, even one without internet
         * capability. onConnected can fire repeatedly for the same network, because each
         * capabilities change with internet capability notifies again.
         */
        override fun onCapabilitiesChanged(network: Network, nc: NetworkCapabilities) {
            runCatching {
                TaskExecutor.execute(CapabilitiesRefreshTask)
                if (nc.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)) {
                    logInfo(LogTagProvider.tag, "NetworkChangeReceiver onCapabilitiesChanged: connected")
                    notifyConnected()
                }
            }.onFailure {
                logWarning(LogTagProvider.tag, "NetworkCallback onCapabilitiesChanged, error")
            }
        }

        override fun onLost(network: Network) {
            runCatching {
                TaskExecutor.execute(LostRefreshTask)
                logInfo(LogTagProvider.tag, "NetworkChangeReceiver onLost: disconnected")
                notifyDisconnected()
            }.onFailure {
                logWarning(LogTagProvider.tag, "NetworkCallback onLost, error")
            }
        }
    }

    /**
     * Each call creates and registers a new callback, so calling it twice would deliver every
     * event twice.
     */
    fun registerNetworkCallback(context: Context) {
        val defaultNetworkCallback = DefaultNetworkCallback()

        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        cm.registerDefaultNetworkCallback(defaultNetworkCallback)
    }
    object ConnectionRefreshTask : Runnable {
        override fun run() {
            SessionRefresher.refreshSession()
            SessionRefresher.refreshTokenExpiry()
        }
    }
    /**
     * The refresh task is queued on every broadcast, including the ignored first one.
     */
    override fun onReceive(context: Context, intent: Intent?) {
        runCatching {
            TaskExecutor.execute(ConnectionRefreshTask)
            if (ignoreFirstEvent) {
                ignoreFirstEvent = false
                // runCatching is inline, so this return leaves onReceive itself.
                return
            }
            val conn = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val networkInfo = conn.activeNetworkInfo
            // A null activeNetworkInfo counts as disconnected.
            if (networkInfo != null && networkInfo.isConnected) {
                logInfo(LogTagProvider.tag, "NetworkChangeReceiver onReceive: connected")
                notifyConnected()
            } else {
                logInfo(LogTagProvider.tag, "NetworkChangeReceiver onReceive: disconnected")
                notifyDisconnected()
            }
        }.onFailure {
            logWarning(LogTagProvider.tag, "NetworkChangeReceiver, onReceive error")
        }
    }
}
