/*
 * Volatile fields make each write visible to other threads, though a reader may see some fields
 * updated and others not yet.
 */
package app.config

import app.logger.ConsentState

/** The running settings of the crash/log SDK; AppLogger.Builder writes them once it is built. */
object RemoteConfig {

    @Volatile var anrThreshold = 30000L

    /** Bytes the saved reports may take on disk. */
    @Volatile var cacheSize = 16777216L

    /** Queued reports that make the sender flush at once. */
    @Volatile var flushTriggerSize = 100

    /** Milliseconds a report waits in the queue before the sender flushes. */
    @Volatile var flushInterval = 5000L

    @Volatile var consentState = ConsentState.GRANTED

    /**
     * coerceIn returns min below the range and max above it: clampLong(500, 1000, 60000) is 1000;
     * min above max throws.
     */
    fun clampLong(value: Long, min: Long, max: Long): Long = value.coerceIn(min, max)

    fun clampInt(value: Int, min: Int, max: Int): Int = value.coerceIn(min, max)
}
