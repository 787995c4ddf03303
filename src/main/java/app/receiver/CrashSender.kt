package app.receiver

import android.content.Context
import android.net.ConnectivityManager
import app.config.RemoteConfig
import app.logger.AppLogger
import app.logger.ConsentState
import app.task.TaskExecutor
import app.util.LogTagProvider
import crash.CrashLog
import org.json.JSONArray
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.ObjectInputStream
import java.io.ObjectOutputStream
import java.net.HttpURLConnection
import java.net.URL

/**
 * The report queue of the crash/log SDK and its sender. Reports wait in memory until [flush] (after
 * RemoteConfig.flushInterval, at RemoteConfig.flushTriggerSize reports, on AppLogger.flush, on the flush
 * broadcast or on a session refresh) posts them as one JSON array to the collector. While offline, while
 * consent is pending or when the collector fails, they stay queued; [persist] writes the queue to disk and
 * [init] sends what the last run left, including a crash [save]d by crash.CrashHandler.
 */
object CrashSender {

    private const val QUEUE_FILE = "nelo_queue.ser"
    private const val CRASH_FILE = "nelo_crash.ser"

    private val queue = ArrayList<CrashLog>()

    @Volatile
    private var flushScheduled = false

    @Volatile
    private var lastFlushTime = 0L

    /** The collector's URL, set by a successful build; queued reports go out once it is known. */
    @Volatile
    var reportServer: String? = null
        set(value) {
            field = value
            flush()
        }

    private fun context(): Context? = runCatching { AppLogger.context }.getOrNull()

    /** Takes back what the last run saved (queue and crash), then sends it. */
    fun init() {
        val ctx = context() ?: return
        val saved = listOf(QUEUE_FILE, CRASH_FILE).flatMap { name ->
            val file = File(ctx.filesDir, name)
            read(file).also { file.delete() }
        }
        synchronized(queue) { saved.forEach { if (it !in queue) queue.add(it) } }
        flush()
    }

    fun send(log: CrashLog?) {
        if (log == null || RemoteConfig.consentState == ConsentState.NOT_GRANTED) return
        val size = synchronized(queue) {
            queue.add(log)
            queue.size
        }
        if (size >= RemoteConfig.flushTriggerSize) {
            flush()
        } else if (!flushScheduled) {
            flushScheduled = true
            TaskExecutor.schedule(RemoteConfig.flushInterval, Runnable {
                flushScheduled = false
                deliver()
            })
        }
    }

    /** Sends the queue on the SDK's thread. */
    fun flush() {
        TaskExecutor.execute(Runnable { deliver() })
    }

    fun flushIfDue() {
        if (System.currentTimeMillis() - lastFlushTime >= RemoteConfig.flushInterval) flush()
    }

    /** Writes the queue to disk, oldest reports dropped beyond RemoteConfig.cacheSize. */
    fun persist() {
        val ctx = context() ?: return
        write(File(ctx.filesDir, QUEUE_FILE), synchronized(queue) { ArrayList(queue) })
    }

    /** Saves a crash at once (the process is about to end); [init] sends it on the next start. */
    fun save(log: CrashLog) {
        val ctx = context() ?: return
        val file = File(ctx.filesDir, CRASH_FILE)
        write(file, read(file) + log)
    }

    private fun deliver() {
        lastFlushTime = System.currentTimeMillis()
        val server = reportServer ?: return
        if (RemoteConfig.consentState != ConsentState.GRANTED || !isOnline()) return
        val batch = synchronized(queue) { ArrayList(queue) }
        if (batch.isEmpty()) return
        val code = try {
            post(server, JSONArray(batch.map { it.toJson() }).toString())
        } catch (e: Exception) {
            LogTagProvider.internalLogger().warn("CrashSender send error", e)
            -1
        }
        // 2xx: delivered. 400/413: the collector will never take them, so they are dropped too.
        if (code in 200..299 || code == 400 || code == 413) {
            synchronized(queue) { queue.removeAll(batch.toSet()) }
            LogTagProvider.internalLogger().info("CrashSender sent ${batch.size} logs, code = $code")
            // A copy saved after an earlier failure must not be sent again on the next start.
            if (context()?.let { File(it.filesDir, QUEUE_FILE).exists() } == true) persist()
        } else {
            persist()
        }
    }

    @Suppress("DEPRECATION")
    private fun isOnline(): Boolean {
        val cm = context()?.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager? ?: return false
        return cm.activeNetworkInfo?.isConnected == true
    }

    private fun post(server: String, body: String): Int {
        val conn = URL(server).openConnection() as HttpURLConnection
        try {
            conn.requestMethod = "POST"
            conn.connectTimeout = 10000
            conn.readTimeout = 10000
            conn.doOutput = true
            conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8")
            conn.outputStream.use { it.write(body.toByteArray()) }
            return conn.responseCode
        } finally {
            conn.disconnect()
        }
    }

    @Suppress("UNCHECKED_CAST")
    private fun read(file: File): List<CrashLog> = if (!file.exists()) emptyList() else runCatching {
        ObjectInputStream(file.inputStream()).use { it.readObject() as List<CrashLog> }
    }.getOrDefault(emptyList())

    private fun write(file: File, logs: List<CrashLog>) {
        var kept = ArrayList(logs)
        var bytes = serialize(kept)
        while (bytes.size > RemoteConfig.cacheSize && kept.isNotEmpty()) {
            kept = ArrayList(kept.drop(1))
            bytes = serialize(kept)
        }
        runCatching { file.writeBytes(bytes) }.onFailure {
            LogTagProvider.internalLogger().warn("CrashSender persist error", it)
        }
    }

    private fun serialize(logs: ArrayList<CrashLog>): ByteArray =
        ByteArrayOutputStream().also { out -> ObjectOutputStream(out).use { it.writeObject(logs) } }.toByteArray()
}
