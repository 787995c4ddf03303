/*
 * Moves serialized logs from per-type caches to the network on one scheduled thread. handleLog
 * stores each log in the LogCache for its type and records that type in pendingTypes. A
 * DeliveryTask, first scheduled by start, waits on the lock's condition while every cache is empty
 * or the network is down. It then takes the next pending type and sends up to 50 entries of that
 * cache through sendRequest. Each pass schedules the next, with exponential backoff after a failed
 * send, and immediate logs or the network-available callback wake a waiting task through
 * signalDelivery.
 */
package app.delivery

import analytics.events.TrackerSdk
import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.text.TextUtils
import app.delivery.LogCache.LogType
import app.event.EventEntry
import app.network.HttpRequest
import app.network.Transport
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.TimeUnit
import java.util.concurrent.locks.Condition
import java.util.concurrent.locks.ReentrantLock
import nlog.event.LogPayload
import telemetry.core.ExponentialBackoff
import telemetry.core.NetworkInfoHelper
import telemetry.core.TrackerLogger

/**
 * All four arguments are required: the init block throws NullPointerException for any null one, so
 * later code dereferences them with !!.
 */
class EventDelivery(
    private val appContext: Context?,
    private val urlHost: String?,
    private val urlPath: String?,
    private val networkClient: Transport?
) {
    private val lock = ReentrantLock()
    private val condition: Condition = lock.newCondition()
    /**
     * Only onAvailable wakes the delivery task; onLost just logs, because the task checks the
     * network itself before each send.
     */
    private val networkCallback: ConnectivityManager.NetworkCallback = object : ConnectivityManager.NetworkCallback() {
        override fun onAvailable(network: Network) {
            super.onAvailable(network)
            TrackerLogger.instance.debug(TAG, "network onAvailable")
            signalDelivery()
        }

        override fun onLost(network: Network) {
            super.onLost(network)
            TrackerLogger.instance.debug(TAG, "network onLost")
        }
    }

    init {
        if (appContext == null) throw NullPointerException("context")
        if (urlHost == null || urlPath == null) throw NullPointerException("url")
        if (networkClient == null) throw NullPointerException("networkClient")
    }

    /**
     * Kotlin runs initializers in declaration order, so the init checks run before this
     * appContext!!. There is one cache per LogType, and every lookup indexes this array by the
     * type's ordinal.
     */
    private val queues: Array<LogCache> = LogType.values().map { type ->
        LogCache(appContext!!, type)
    }.toTypedArray()
    private var executor: ScheduledExecutorService? = null
    /**
     * Holds the order in which caches are served. It is guarded by its own monitor rather than by
     * lock, because handleLog and the delivery task can run on different threads.
     */
    private val pendingTypes: ArrayDeque<LogType> = ArrayDeque()

    /**
     * Skips a type only when it equals the last queued one: two EVENT logs in a row add EVENT
     * once, but EVENT, ANONYMOUS, EVENT queues three items.
     */
    private fun addPendingType(type: LogType) {
        synchronized(pendingTypes) {
            if (pendingTypes.isEmpty() || pendingTypes.last() != type) {
                pendingTypes.add(type)
            }
        }
    }

    /**
     * Checks again under the lock, so a signal sent after the caller's check is not lost. The wait
     * ends after 1000 ms even without a signal, so non-immediate logs, which send none, go out
     * on the next pass.
     */
    @Throws(InterruptedException::class)
    private fun awaitSignal() {
        lock.lockInterruptibly()
        try {
            if (isAllEmpty || !isNetworkAvailable) condition.await(1000L, TimeUnit.MILLISECONDS)
        } finally {
            lock.unlock()
        }
    }

    private fun clearPending() {
        synchronized(pendingTypes) {
            pendingTypes.clear()
        }
    }

    /**
     * Takes the head of pendingTypes. When it is empty, it first refills it with each type whose
     * cache holds entries, in enum order. It falls back to EVENT when nothing was found, for
     * example when every cache is empty.
     */
    private fun pickNextType(): LogType {
        return synchronized(pendingTypes) {
            if (pendingTypes.isEmpty()) {
                for (type in LogType.values()) {
                    val queue = queues[type.ordinal]
                    if (!queue.isEmpty) {
                        pendingTypes.add(type)
                    }
                }
            }
            pendingTypes.removeFirstOrNull() ?: LogType.EVENT
        }
    }

    /**
     * True only if each cache reports empty. Each check takes that cache's own monitor, so the
     * answer can already be stale when it is used.
     */
    private val isAllEmpty: Boolean
        get() {
            for (queue in queues) {
                if (!queue.isEmpty) return false
            }
            return true
        }
    private val isNetworkAvailable: Boolean
        get() = NetworkInfoHelper.instance.isNetworkAvailable(appContext)

    private fun registerNetworkCallback() {
        TrackerLogger.instance.debug(TAG, "registerDefaultNetworkCallback")
        val connectivityManager =
            appContext?.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        connectivityManager.registerDefaultNetworkCallback(networkCallback)
    }

    /**
     * A null task, or a missing or shut-down executor, returns without scheduling, and a rejected
     * schedule is swallowed. Since each pass schedules the next one, any of these ends the
     * delivery loop.
     */
    private fun scheduleTask(task: Runnable?, delay: Long) {
        if (task == null) return
        if (executor == null || executor!!.isShutdown) {
            TrackerLogger.instance.debug(TAG, "scheduleTask : executor is shutdown.")
            return
        }
        try {
            executor!!.schedule(task, delay, TimeUnit.MILLISECONDS)
        } catch (ignored: Exception) {
        }
    }

    /**
     * An empty payload throws IllegalArgumentException. Any result other than a successful
     * response also throws, and consumeBatch turns that exception into a retry of the batch. The
     * path is the type's pathSuffix when it has one, else urlPath, so ANONYMOUS goes to
     * "/anonymous" on urlHost.
     */
    private fun sendRequest(header: MutableMap<String, String>, payload: String, type: LogType) {
        if (TextUtils.isEmpty(payload)) throw IllegalArgumentException("content")
        TrackerLogger.instance.debug(TAG, "Request Header : $header")
        TrackerLogger.instance.debug(TAG, "Request Data : $payload")
        val request = HttpRequest(urlHost, type.pathSuffix?:urlPath, header, payload)
        TrackerLogger.instance.debug(TAG, "url -> " + request.toUrl())
        request.compress()
        val networkResponse = networkClient?.send(request)
        if (networkResponse != null) {
            if (networkResponse.isSuccess()) {
                TrackerLogger.instance.debug(TAG, "sendRequest process success")
            } else {
                TrackerLogger.instance.error(TAG, "sendRequest process failed : " + networkResponse.getErrorMessage())
                throw RuntimeException(networkResponse.getErrorMessage())
            }
        } else {
            throw RuntimeException("networkResponse is null.")
        }
    }

    /**
     * Signals only when there is data and a network, which matches the wait condition in
     * awaitSignal. An interrupt while taking the lock drops the signal, and the task's 1000 ms
     * timeout makes up for it.
     */
    private fun signalDelivery() {
        if (isAllEmpty || !isNetworkAvailable) return
        try {
            lock.lockInterruptibly()
            try {
                condition.signal()
            } finally {
                lock.unlock()
            }
        } catch (ignored: InterruptedException) {
        }
    }

    fun handleLog(log: LogPayload) {
        // LIFECYCLE, PERFORMANCE and EVENT logs share the EVENT cache; ANONYMOUS has its own.
        val logType = when(log.logType) {
            LogPayload.LogType.LIFECYCLE,
            LogPayload.LogType.PERFORMANCE,
            LogPayload.LogType.EVENT -> LogType.EVENT
            LogPayload.LogType.ANONYMOUS -> LogType.ANONYMOUS
        }
        addPendingType(logType)

        val cache = queues[logType.ordinal]
        // A null from toBytes throws NullPointerException out of handleLog, after the type was
        // already marked pending.
        cache.enqueue(log.toBytes()!!)

        // Non-immediate logs wait for the next run, at most 1000 ms away.
        if (log.isImmediate) signalDelivery()
    }

    /**
     * Creates the single-thread executor once, and a later call returns early while executor is
     * set. Exceptions are swallowed, and "started" is logged either way. The first pass runs after
     * 1000 ms.
     */
    fun start() {
        try {
            if (executor != null) {
                TrackerLogger.instance.debug(TAG, "delivery executor is not terminated")
                return
            }
            executor = Executors.newSingleThreadScheduledExecutor()

            scheduleTask(DeliveryTask(), 1000L)
            // Registered after the task is scheduled, so a failing registration (the delivery
            // then wakes on logs and timeouts only) no longer stops delivery from starting.
            registerNetworkCallback()
        } catch (ignored: Exception) {
        }
        TrackerLogger.instance.debug(TAG, "event delivery started!")
    }

    /**
     * One instance reschedules itself, so backoff and queueType persist between passes. It is also
     * the BatchConsumer that consumeBatch calls.
     */
    inner class DeliveryTask : Runnable, LogCache.BatchConsumer {
        /**
         * Read only after a failed batch and reset after a successful one.
         */
        private val backoff = ExponentialBackoff(5000, 3.0f, 300000)

        private var queueType: LogType = LogType.EVENT

        /**
         * An empty JSON array sends nothing and returns normally, so consumeBatch still deletes
         * those entries from the store. Headers come from queueType and the URL path from type,
         * and both name the cache being consumed.
         */
        override fun deliver(entries: List<EventEntry>, type: LogType) {
            val events = EventEntry.toJSONArray(entries)
            if (events.length() == 0) return
            val body = HttpRequest.serializeEvents(events)
            sendRequest(TrackerSdk.getInstance().getHeaders(queueType).toMutableMap(), body, type)
        }

        override fun run() {
            if (executor!!.isShutdown) return
            // nothing to send or no network: sleep until signalled, or for at most 1000 ms
            while (isAllEmpty || !NetworkInfoHelper.instance.isNetworkAvailable(appContext)) {
                TrackerLogger.instance.debug(TAG, ">>>>>>>> deliveryTask start wait <<<<<<<<")
                try {
                    // Pending types are dropped while waiting; pickNextType rebuilds them from the
                    // caches afterwards.
                    clearPending()
                    awaitSignal()
                } catch (ignored: InterruptedException) {
                    // An interrupt ends the task without scheduling another pass.
                    return
                }
            }
            // Reached only with data and a network. The chosen type can still have an empty cache,
            // from a stale pending item, and then the pass only reschedules after 500 ms.
            queueType = pickNextType()
            TrackerLogger.instance.debug(TAG, ">>>>>>>> deliveryTask end wait <<<<<<<< ")
            var next = 500L

            val cache = queues[queueType.ordinal]
            if (!cache.isEmpty) {
                try {
                    cache.consumeBatch(this, 50)
                } catch (e: InterruptedException) {
                    // On failure the type is queued again and the next pass waits for the backoff
                    // delay instead of 1000 ms.
                    addPendingType(queueType)

                    next = backoff.nextBackoff()
                    scheduleTask(this, next)
                    return
                }
                backoff.reset()
                next = 1000L
            }
            scheduleTask(this, next)
        }
    }

    companion object {
        private val TAG = EventDelivery::class.java.simpleName
    }
}
