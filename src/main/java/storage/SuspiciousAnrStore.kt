/*
 * A process-wide map from process name to SuspiciousAnrInfo, mirrored into one serialized file
 * under filesDir. restore merges the file into memory without replacing entries already present;
 * put and removeByProcess change the map and then rewrite the whole file. Each map access holds
 * the map's own lock, while writing the snapshot out happens outside it.
 */
package storage

import android.content.Context
import anr.SuspiciousAnrInfo
import app.logger.AppLogger
import app.util.AppEnvironment
import app.util.LogTagProvider
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.ObjectInputStream
import java.io.ObjectOutputStream

/**
 * The suspicious ANRs saved per process name, kept in a file so the next start can match them with the
 * system's exit records (anr.AnrWatchdog.checkLastExitInfo).
 */
object SuspiciousAnrStore {

    private const val FILE = "nelo_suspicious_anr.ser"

    private val entries = HashMap<String, SuspiciousAnrInfo>()

    @Volatile
    private var maxBytes = 16777216L

    /**
     * Null when AppLogger.context is unavailable or throws, which makes restore and save return
     * without doing anything.
     */
    private fun file(): File? = runCatching { File(AppLogger.context.filesDir, FILE) }.getOrNull()

    /** Reads what an earlier run saved. */
    @Suppress("UNCHECKED_CAST")
    fun restore() {
        val f = file()?.takeIf { it.exists() } ?: return
        runCatching {
            val saved = ObjectInputStream(f.inputStream()).use { it.readObject() as Map<String, SuspiciousAnrInfo> }
            // putIfAbsent keeps entries put during this run over saved ones for the same process
            // name.
            synchronized(entries) { saved.forEach { (k, v) -> entries.putIfAbsent(k, v) } }
        }.onFailure { LogTagProvider.internalLogger().warn("SuspiciousAnrStore restore error", it) }
    }

    fun updateCacheSize(size: Long) {
        maxBytes = size
    }

    /** Null when nothing is saved. */
    fun getAll(): Map<String, SuspiciousAnrInfo>? = synchronized(entries) { if (entries.isEmpty()) null else HashMap(entries) }

    fun put(processName: String, info: SuspiciousAnrInfo) {
        synchronized(entries) { entries[processName] = info }
        save()
    }

    /** Forgets the entry of [processName] (this process by default); the context is not needed. */
    fun removeByProcess(context: Context?, processName: String? = AppEnvironment.processName(context ?: AppLogger.context)) {
        synchronized(entries) { entries.remove(processName) }
        save()
    }

    private fun save() {
        val f = file() ?: return
        val bytes = ByteArrayOutputStream().also { out ->
            ObjectOutputStream(out).use { it.writeObject(synchronized(entries) { HashMap(entries) }) }
        }.toByteArray()
        // The limit applies to the encoded bytes; an oversized map stays in memory and the file
        // keeps its previous contents.
        if (bytes.size > maxBytes) return LogTagProvider.internalLogger().warn("SuspiciousAnrStore over the cache size, not saved")
        runCatching { f.writeBytes(bytes) }.onFailure { LogTagProvider.internalLogger().warn("SuspiciousAnrStore save error", it) }
    }
}
