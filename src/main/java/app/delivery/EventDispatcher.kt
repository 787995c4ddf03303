/*
 * Separates log producers from delivery. enqueue offers each log into a queue that holds at most
 * 256 logs, and one DispatchTask, started by start on a single-thread executor, takes logs in
 * order and hands each to EventDelivery.handleLog. Before the first log that is handled, it calls
 * the SDK's updateAdid once.
 */
package app.delivery

import analytics.events.TrackerSdk
import android.content.Context
import java.util.concurrent.ArrayBlockingQueue
import java.util.concurrent.BlockingQueue
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import nlog.event.LogPayload
import telemetry.core.TrackerLogger

class EventDispatcher(private val appContext: Context?, private val eventDelivery: EventDelivery?) {
    init {
        if (appContext == null) throw NullPointerException("context")
        if (eventDelivery == null) throw NullPointerException("deliveryQueue")
    }

    private var dispatcherExecutor: ExecutorService? = null
    /**
     * Touched only on the dispatcher thread. If updateAdid throws, the flag stays false, that log
     * is lost, and the next log tries again.
     */
    private var initialized = false
    private val logChannel: BlockingQueue<LogPayload> = ArrayBlockingQueue(256)

    private fun dispatchLog(log: LogPayload) {

        if (!initialized) {
            TrackerSdk.getInstance().updateAdid()
            initialized = true
        }

        eventDelivery?.handleLog(log)
    }

    /**
     * offer does not block: when 256 logs are already waiting, the new log is dropped and the
     * false result is ignored.
     */
    fun enqueue(log: LogPayload) {
        logChannel.offer(log)
    }

    /**
     * A second call returns early. Exceptions while creating the executor are swallowed, yet
     * "started" is still logged.
     */
    fun start() {
        try {
            if (dispatcherExecutor != null) {
                TrackerLogger.instance.debug(TAG, "dispatcher executor is not terminated")
                return
            }

            dispatcherExecutor = Executors.newSingleThreadExecutor()
            dispatcherExecutor!!.execute(DispatchTask())
        } catch (ignored: Exception) {
        }
        TrackerLogger.instance.debug(TAG, "event dispatcher started!")
    }

    inner class DispatchTask : Runnable {
        override fun run() {
            TrackerLogger.instance.debug(TAG, ">>>>>>>> start dispatcher task <<<<<<<<")
            // The loop ends on interrupt only. Any other exception from dispatchLog loses just
            // that log, and the task goes on with the next one.
            while (!Thread.interrupted()) {
                try {
                    val log = logChannel.take()
                    dispatchLog(log)
                } catch (e: InterruptedException) {
                    TrackerLogger.instance.debug(TAG, "dispatcher task thread interrupted")
                    break
                } catch (e: Exception) {
                    TrackerLogger.instance.error(TAG, "failed to dispatch log", e)
                }
            }
            TrackerLogger.instance.debug(TAG, ">>>>>>>> exit dispatcher task <<<<<<<<")
        }
    }

    companion object {
        private val TAG = EventDispatcher::class.java.simpleName
    }
}
