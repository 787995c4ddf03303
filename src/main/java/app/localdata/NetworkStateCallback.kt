/*
 * Watches connectivity for an Activity. It registers itself with ConnectivityManager as soon as it
 * is built and stays registered until the owner calls unregister. Capability changes run
 * onConnected on the UI thread, and a lost network runs onDisconnected there. The remaining
 * overrides only defer to the base class.
 */
package app.localdata

import android.app.Activity
import android.content.Context
import android.net.ConnectivityManager
import android.net.LinkProperties
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest

class NetworkStateCallback(
    private val activity: Activity,
    private val onConnected: () -> Unit,
    private val onDisconnected: () -> Unit
) : ConnectivityManager.NetworkCallback() {

    /**
     * This request is built without extra criteria, and it must be declared above the init block:
     * property initializers and init blocks run in source order, and registerCallback reads it.
     */
    private val request = NetworkRequest.Builder().build()

    private fun registerCallback(context: Context) {
        val connectivityManager =
            context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        connectivityManager.registerNetworkCallback(request, this)
    }

    /** Ends the callbacks that init registered; the owner calls it when it is destroyed. */
    fun unregister() {
        (activity.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).unregisterNetworkCallback(this)
    }

    init {
        registerCallback(activity)
    }

    override fun onAvailable(network: Network) {
        super.onAvailable(network)
    }

    override fun onUnavailable() {
        super.onUnavailable()
    }

    override fun onCapabilitiesChanged(
        network: Network,
        networkCapabilities: NetworkCapabilities
    ) {
        super.onCapabilitiesChanged(network, networkCapabilities)
        // The system reports capability changes more than once per network, so onConnected can run
        // repeatedly for one connection. The call is posted to the UI thread because these
        // callbacks arrive off the main thread.
        activity.runOnUiThread { runOnConnected(onConnected) }
    }

    override fun onLinkPropertiesChanged(network: Network, linkProperties: LinkProperties) {
        super.onLinkPropertiesChanged(network, linkProperties)
    }

    override fun onLost(network: Network) {
        super.onLost(network)
        // onLost fires per network, so onDisconnected can run while another network is still up.
        activity.runOnUiThread { runOnDisconnected(onDisconnected) }
    }

    private fun runOnConnected(action: () -> Unit) {
        action()
    }

    private fun runOnDisconnected(action: () -> Unit) {
        action()
    }
}
