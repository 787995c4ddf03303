/*
 * Creates the watchdog thread at most once per process: the first start task sets the field, and
 * later ones find it set and do nothing.
 */
package app.anr

import anr.AnrWatchdog
import anr.DelegatingAnrListener
import app.config.RemoteConfig
import app.logger.AppLogger
import app.task.TaskExecutor
import app.util.LogTagProvider

/**
 * Starts the one ANR watchdog. It is queued on the SDK's thread, after the Builder's settings, so the
 * watchdog runs with the Builder's threshold (RemoteConfig.anrThreshold).
 */
object AnrMonitor {

    /**
     * Volatile so a watchdog assigned under the lock is seen by other threads.
     */
    @Volatile
    private var watchdog: AnrWatchdog? = null

    fun start() {
        TaskExecutor.execute(Runnable {
            // The lock and null check keep creation single even if two start tasks run at the same
            // time.
            synchronized(this) {
                if (watchdog == null) {
                    watchdog = AnrWatchdog(
                        RemoteConfig.anrThreshold, false, DelegatingAnrListener(),
                        LogTagProvider.internalLogger(), AppLogger.context
                    ).also {
                        it.isDaemon = true // never keeps a JVM (tests, tools) alive
                        it.start()
                    }
                }
            }
        })
    }
}
