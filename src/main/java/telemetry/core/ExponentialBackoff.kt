/*
 * Produces a growing delay sequence. Each nextBackoff call returns the current value and then
 * multiplies it, capping it at maxBackoff when that is positive, and reset restores the start
 * value.
 */
package telemetry.core

import kotlin.math.min

class ExponentialBackoff(initialBackoff: Long, backoffMultiplier: Float, maxBackoff: Long) {

    private var currentBackoff: Long
    private val initialBackoff: Long
    private val maxBackoff: Long
    private val multiplier: Float

    init {
        this.multiplier = backoffMultiplier
        this.maxBackoff = maxBackoff
        // Only the start value and the multiplier are validated. A non-positive maxBackoff is
        // accepted and turns the cap off.
        if (initialBackoff < 0) {
            throw IllegalArgumentException("initialBackoff cannot be negative")
        } else if (backoffMultiplier < 0f) {
            throw IllegalArgumentException("backoffMultiplier cannot be negative")
        } else {
            this.currentBackoff = initialBackoff
            this.initialBackoff = initialBackoff
        }
    }

    fun nextBackoff(): Long {
        var backoff: Long
        try {
            backoff = currentBackoff
        } finally {
            // The product is truncated to Long. For example, initial 1000, multiplier 1.5 and max
            // 3000 return 1000, 1500, 2250, 3000, 3000. A multiplier below 1 shrinks the delay
            // instead.
            currentBackoff = (currentBackoff * multiplier).toLong()
            if (maxBackoff > 0L) {
                currentBackoff = min(maxBackoff, currentBackoff)
            }
        }

        return backoff
    }

    fun reset() {
        currentBackoff = initialBackoff
    }
}
