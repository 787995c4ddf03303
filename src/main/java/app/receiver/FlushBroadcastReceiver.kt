/*
 * Starts crash-report flushes by broadcasting a flush intent that this same object receives and
 * passes to CrashSender. The initializer runs on first access, which the empty init() is enough to
 * trigger. It takes the context from AppLogger and registers the receiver only when AppEnvironment
 * reports the app debuggable. sendFlushNow sends message 3, which leads to CrashSender.flush.
 * flushIfDue sends message 5, which leads to CrashSender.flushIfDue, and only once
 * RemoteConfig.flushInterval has passed since the last send.
 */
package app.receiver

import android.annotation.SuppressLint
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import app.config.RemoteConfig
import app.logger.AppLogger
import app.util.AppEnvironment
import app.util.LogTagProvider
import logging.logError

@SuppressLint("StaticFieldLeak")
object FlushBroadcastReceiver : BroadcastReceiver() {

    private lateinit var mContext : Context

    init {
        runCatching {
            mContext = AppLogger.context
            if (AppEnvironment.isDebuggable(mContext)) {
                val intentFilter = IntentFilter().apply {
                    addAction("com.naver.nelo.sdk.android.flush")
                }
                mContext.registerReceiver(this, intentFilter)
            }
        }.onFailure {
            logError(LogTagProvider.tag, "FlushBroadcastReceiver, init error")
        }
    }

    /**
     * Volatile so that a send on one thread is seen by flushIfDue on another. Starting at 0 lets
     * the first flushIfDue call send.
     */
    @Volatile
    private var lastFlushTime = 0L
    fun init() {}

    fun sendFlushNow() {
        Intent().apply {
            action = "com.naver.nelo.sdk.android.flush"
            putExtra("MSG", 3)
        }.let {
            mContext.sendBroadcast(it)
        }
        // Resetting the time here means a forced flush also pushes back the next due flush.
        lastFlushTime = System.currentTimeMillis()
    }

    fun flushIfDue() {
        // Example: with an interval of 60000 and a last send at 10000, a call at 40000 gives
        // 30000, which is below the interval, so nothing is sent.
        if ((System.currentTimeMillis() - lastFlushTime) < RemoteConfig.flushInterval){
            return
        }
        Intent().apply {
            action = "com.naver.nelo.sdk.android.flush"
            putExtra("MSG", 5)
        }.let {
            mContext.sendBroadcast(it)
        }
        lastFlushTime = System.currentTimeMillis()
    }

    override fun onReceive(context: Context, intent: Intent) {
        // Any other MSG value, or an intent without extras, does nothing.
        if (intent.extras?.get("MSG") == 3) {
            CrashSender.flush()
        } else if (intent.extras?.get("MSG") == 5) {
            CrashSender.flushIfDue()
        }
    }
}
