/*
 * Reads the Play install referrer once and caches it through TrackerPreferences. fetchReferrer
 * either answers from the cache or opens an InstallReferrerClient connection, and
 * ReferrerStateListener later reports the result asynchronously, saves it and closes the
 * connection. A live fetch happens only while the fetch-time flag written by saveInstallReferrer
 * is unset, so only outcomes that save something stop later calls from reconnecting. The callback
 * receives null for every failure.
 */
package telemetry.core

import android.content.Context
import android.os.RemoteException
import android.util.Log
import com.android.installreferrer.api.InstallReferrerClient
import com.android.installreferrer.api.InstallReferrerStateListener

object InstallReferrerFetcher {
    /**
     * Returns the object itself, giving callers a singleton-style accessor.
     */
    val instance get() = this

    private val TAG = InstallReferrerFetcher::class.java.simpleName

    data class InstallReferrerInfo(
        val referrer: String,
        val clickTimeStamp : Long,
        val installTimestamp: Long
    )

    interface InstallReferrerCallback {
        fun onReferrerReceived(info: InstallReferrerInfo?)
    }

    /**
     * startConnection returns at once; the callback runs later from ReferrerStateListener, not
     * from this method.
     */
    private fun fetchInstallReferrer(context: Context, callback: InstallReferrerCallback) {
        val referrerClient = InstallReferrerClient.newBuilder(context).build()
        referrerClient.startConnection(ReferrerStateListener(referrerClient, callback))
    }

    /**
     * Keeps the client so it can read the referrer and then close the connection once setup
     * finishes.
     */
    class ReferrerStateListener(
        private val client: InstallReferrerClient,
        private val callback: InstallReferrerCallback) : InstallReferrerStateListener {
        override fun onInstallReferrerSetupFinished(responseCode: Int) {
            // Any other response code calls the callback with null and saves nothing, as
            // SERVICE_UNAVAILABLE does.
            when (responseCode) {
                InstallReferrerClient.InstallReferrerResponse.OK -> {
                    TrackerLogger.debug(TAG, "InstallReferrerClient.InstallReferrerResponse.OK")

                    // A RemoteException yields null with nothing saved, so the fetch-time flag
                    // stays unset and the next fetchReferrer connects again.
                    val info = try {
                        client.installReferrer.let { response ->
                            val referrer = response.installReferrer
                            // Both timestamps are in seconds, as the client reports them, and are
                            // stored without conversion.
                            val clickTimeStamp = response.referrerClickTimestampSeconds
                            val installTimestamp = response.installBeginTimestampSeconds
                            InstallReferrerInfo(referrer, clickTimeStamp, installTimestamp).also { info ->
                                    TrackerPreferences.saveInstallReferrer(info)
                                }
                        }
                    } catch (e: RemoteException) {
                        TrackerLogger.error(TAG, "InstallReferrer. RemoteException.")
                        e.printStackTrace()
                        null
                    }
                    callback.onReferrerReceived(info)
                }
                InstallReferrerClient.InstallReferrerResponse.SERVICE_UNAVAILABLE -> {
                    TrackerLogger.debug(TAG, "InstallReferrerResponse.SERVICE_UNAVAILABLE")
                    callback.onReferrerReceived(null)
                }
                InstallReferrerClient.InstallReferrerResponse.FEATURE_NOT_SUPPORTED -> {
                    TrackerLogger.debug(TAG, "InstallReferrerResponse.FEATURE_NOT_SUPPORTED")
                    // Saving an empty referrer with zero timestamps sets the fetch-time flag, so
                    // later fetchReferrer calls stop reconnecting; getInstallReferrerInfo then
                    // rejects these values and returns null.
                    val info = InstallReferrerInfo("", 0L, 0L)
                    TrackerPreferences.saveInstallReferrer(info)
                    callback.onReferrerReceived(null)
                }
                else -> callback.onReferrerReceived(null)
            }


            // Runs after every response code, closing the connection whether or not the referrer
            // was read.
            try {
                client.endConnection()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        /**
         * Only logs; the callback is not called here, so a disconnect produces no result for the
         * caller.
         */
        override fun onInstallReferrerServiceDisconnected() {
            TrackerLogger.debug(TAG, "onInstallReferrerServiceDisconnected")
        }
    }


    fun fetchReferrer(context: Context?, callback: InstallReferrerCallback) {
        // A missing context reports null at once without touching preferences.
        context ?: run {
            callback.onReferrerReceived(null)
            return
        }

        if (!TrackerPreferences.hasInstallReferrerFetched()) {
            // Catches exceptions thrown synchronously while building the client or starting the
            // connection; results after that arrive through the listener.
            try {
                fetchInstallReferrer(context, callback)
            } catch (e: Exception) {
                Log.e(TAG, "Install referrer fetch fail.")
                e.printStackTrace()
                callback.onReferrerReceived(null)
            }
        } else {
            TrackerLogger.debug(TAG, "install referrer already fetched")
            // Cached data can still give null: after FEATURE_NOT_SUPPORTED the stored referrer is
            // empty, so getInstallReferrerInfo returns null.
            callback.onReferrerReceived(TrackerPreferences.getInstallReferrerInfo())
        }
    }
}
