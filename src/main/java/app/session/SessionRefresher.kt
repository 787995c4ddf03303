package app.session

import app.receiver.CrashSender
import java.util.UUID

/**
 * The report session: an id sent with every report, renewed when it has expired. Each refresh (at start
 * and on every connectivity change, from NetworkChangeReceiver) also flushes what waits in the queue, so
 * reports made offline go out when the network returns.
 */
object SessionRefresher {

    private const val SESSION_TTL = 30 * 60 * 1000L

    @Volatile
    var sessionId: String = UUID.randomUUID().toString()
        private set

    @Volatile
    private var expiresAt = 0L

    fun start() {
        refreshSession()
        refreshTokenExpiry()
    }

    fun refreshSession() {
        if (System.currentTimeMillis() >= expiresAt) sessionId = UUID.randomUUID().toString()
        CrashSender.flush()
    }

    fun refreshTokenExpiry() {
        expiresAt = System.currentTimeMillis() + SESSION_TTL
    }
}
