/*
 * Fetches the advertising ID and its limit-ad-tracking flag by binding to the identifier service
 * in the GMS package and exchanging raw binder transactions with it. getAdvertisingIdInfo checks
 * its preconditions and binds with a fresh IdServiceConnection. It then blocks until that
 * connection hands over the binder, wraps the binder in AdvertisingIdServiceProxy and reads both
 * values before unbinding. Each proxy property is one synchronous transaction, so the whole lookup
 * runs on the calling worker thread. Past the main-thread check, any exception ends in null.
 */
package telemetry.core

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.IBinder
import android.os.IInterface
import android.os.Looper
import android.os.Parcel
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import java.util.concurrent.TimeoutException

object AdvertisingIdClient {
    val instance get() = this


    private val TAG = AdvertisingIdClient::class.java.simpleName
    private val GMS_PACKAGE = "com.google.android.gms"
    private val START_ACTION = "com.google.android.gms.ads.identifier.service.START"
    private val SERVICE_INTERFACE = "com.google.android.gms.ads.identifier.internal.IAdvertisingIdService"
    private val VENDING_PACKAGE = "com.android.vending"

    fun getServiceInterface(): String = SERVICE_INTERFACE

    /**
     * gms 광고 ID 획득하기
     */
    fun getAdvertisingIdInfo(context: Context?): AdvertisingIdInfo? {
        if (context == null) {
            return null
        }

        // this cannot be called on the UI thread
        if (Looper.myLooper() == Looper.getMainLooper()) {
            // This throw sits outside every try block, so unlike later failures it reaches the
            // caller. Blocking the main thread would also hold up onServiceConnected, which is
            // delivered on that thread.
            throw IllegalStateException("Cannot be called from the main thread")
        }

        try {
            // getPackageInfo throws when the package is not installed; that is logged and the
            // lookup ends with null before any bind is attempted.
            context.packageManager.getPackageInfo(VENDING_PACKAGE, 0)
        } catch (e: Exception) {
            TrackerLogger.error(TAG, "$VENDING_PACKAGE is not exist. ${e.message}")
            return null
        }
        // A new connection is made for each call, because its one-slot queue and single-use
        // takeBinder state cannot serve two lookups.
        val connection: IdServiceConnection = IdServiceConnection()
        val intent = Intent(START_ACTION)
        intent.setPackage(GMS_PACKAGE)
        try {
            // When bindService returns false nothing was bound, so control falls through to the
            // null return without unbinding.
            if (context.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
                try {
                    // Blocks this thread until onServiceConnected puts the binder into the queue,
                    // for at most 10 s.
                    val proxy = AdvertisingIdServiceProxy(connection.takeBinder())
                    val id: String = if (proxy.id == "00000000-0000-0000-0000-000000000000") "" else proxy.id
                    return AdvertisingIdInfo(id, proxy.isAdTrackingLimited)
                } finally {
                    // Runs after both reads, or after a timeout or remote error, so a successful
                    // bind is released before the outer catch turns any error into null.
                    context.unbindService(connection)
                }
            }
            return null
        } catch (e: Exception) {
            // Any bind or remote failure, including RemoteException, InterruptedException and a
            // service that never connects, is reported as null rather than thrown.
            return null
        }
    }

    class AdvertisingIdInfo
        (val id: String, val limitAdTrackingEnabled: Boolean)

    /**
     * Wraps the raw service binder. Each property getter sends one synchronous transaction and
     * parses the reply, so every read of a property is a separate remote call.
     */
    private class AdvertisingIdServiceProxy internal constructor(private val binder: IBinder) : IInterface {
        override fun asBinder(): IBinder {
            return binder
        }

        // throws android.os.RemoteException
        val id: String
            get() {
                var data: Parcel? = null
                var reply: Parcel? = null
                try {
                    data = Parcel.obtain()
                    reply = Parcel.obtain()
                    data.writeInterfaceToken(SERVICE_INTERFACE)
                    binder.transact(1, data, reply, 0)
                    // readException rethrows any exception the service wrote into the reply before
                    // the string payload is read.
                    reply.readException()
                    return reply.readString().toString()
                } finally {
                    // Both parcels come from a shared pool and are returned in finally whether the
                    // transaction succeeded or threw.
                    reply?.recycle()
                    data?.recycle()
                }
            }

        // throws android.os.RemoteException
        val isAdTrackingLimited: Boolean
            get() {
                var data: Parcel? = null
                var reply: Parcel? = null
                try {
                    data = Parcel.obtain()
                    reply = Parcel.obtain()
                    data.writeInterfaceToken(SERVICE_INTERFACE)
                    // Unlike the id request, this one carries an extra int argument after the
                    // interface token.
                    data.writeInt(1)
                    binder.transact(2, data, reply, 0)
                    reply.readException()
                    // Any non-zero int in the reply means tracking is limited.
                    return 0 != reply.readInt()
                } finally {
                    reply?.recycle()
                    data?.recycle()
                }
            }

    }


    /**
     * Hands the binder from the service callback to the blocked worker thread through a queue that
     * holds one element.
     */
    private class IdServiceConnection : ServiceConnection {

        /**
         * Set by the first takeBinder call; a second call throws IllegalStateException, so each
         * connection yields at most one binder.
         */
        private var taken = false
        private val queue = LinkedBlockingQueue<IBinder>(1)

        override fun onServiceDisconnected(componentName: ComponentName) {}
        // throws java.lang.InterruptedException, or TimeoutException when no binder arrives
        fun takeBinder(): IBinder {
            if (taken) {
                throw IllegalStateException()
            }
            this.taken = true
            // A service that never connects ends the wait after 10 s; the caller then unbinds.
            return queue.poll(10, TimeUnit.SECONDS) ?: throw TimeoutException()
        }

        override fun onServiceConnected(componentName: ComponentName, iBinder: IBinder) {
            try {
                // put waits for room in the one-slot queue. An interrupt there is swallowed and
                // the binder is dropped, leaving takeBinder to time out.
                queue.put(iBinder)
            } catch (ignored: InterruptedException) {
            }
        }

    }

}
