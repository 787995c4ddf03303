/*
 * Keeps one type's logs in an in-memory FIFO, backed by an EntryStore named by the type, so
 * entries persist across restarts. The constructor loads the stored entries. enqueue appends an
 * entry, then flush writes any entry without an id to the store. consumeBatch hands up to a batch
 * of the oldest entries to a BatchConsumer and deletes them from the store only when delivery
 * returns normally; otherwise it puts them back at the head. Every method that touches the queue
 * is synchronized on the instance.
 */
package app.delivery

import android.content.Context
import app.event.EventEntry
import java.util.ArrayDeque
import kotlin.math.min
import telemetry.core.EntryStore
import telemetry.core.TrackerLogger

class LogCache(
    context: Context,
    private val type: LogCache.LogType
) {

    enum class LogType(val typeName: String) {
        EVENT("NLOG_EVENT"),
        ANONYMOUS("NLOG_ANONYMOUS");
        /**
         * Null makes EventDelivery fall back to its urlPath for EVENT.
         */
        val pathSuffix: String?
            get() = when (this) {
                EVENT -> null
                ANONYMOUS -> "/anonymous"
            }
    }

    interface BatchConsumer
    {
        fun deliver(entries: List<EventEntry>, type: LogType)
    }

    private val entries = ArrayDeque<EventEntry>()
    private val store: EntryStore = EntryStore(context, type.typeName)

    @Volatile
    private var loaded = false

    init {
        // The same 2048 cap and 100 margin also appear as literals in enqueue and evictOldest, so
        // all of them must be changed together.
        store.maxEntries = 2048
        store.extraDeleteCount = 100

        load()
    }

    @Synchronized
    private fun load() {
        if (loaded) return
        loaded = true

        // When more than 8192 rows are stored, all of them are discarded instead of loaded;
        // otherwise the store is truncated before reading.
        if (store.getEntryCount() > 8192) {
            store.deleteAll()
        } else {
            store.truncate()
        }

        try {
            entries.addAll(store.getEntries())
            TrackerLogger.instance.debug(TAG, "load : ${entries.size}")
        } catch (e: Exception) {
        }
    }

    // Drops the oldest entries so that room for 100 new ones is left.
    @Synchronized
    private fun evictOldest() {
        // For example, 2048 entries gives 2048 - 2048 + 100 = 100 removed, which leaves 1948.
        // Entries that were never flushed have no id and are dropped from memory only.
        val evictCount = entries.size - 2048 + 100
        val deleteList = ArrayList<Long>(evictCount)
        for (i in 0 until evictCount) {
            val removed = entries.pop()
            if (removed.hasId) {
                deleteList.add(removed.entryId)
            }
        }
        if (deleteList.size > 0) {
            store.deleteEntries(deleteList)
        }
    }

    @Synchronized
    @Throws(InterruptedException::class)
    fun consumeBatch(consumer: BatchConsumer, batchSize: Int) {
        // With 120 entries and a batchSize of 50, 50 are taken and the other 70 wait for the next
        // call.
        val size = min(entries.size, batchSize)
        val consumed = ArrayList<EventEntry>(size)
        val retries = ArrayList<EventEntry>(size)
        for (index in 0 until size) {
            try {
                consumed.add(entries.pop())
            } catch (e: Exception) {
                return
            }
        }
        try {
            consumer.deliver(consumed, type)

            val deleteList = ArrayList<Long>(consumed.size)
            for (e in consumed) {
                if (e.hasId)
                    deleteList.add(e.entryId)
            }
            if (deleteList.isNotEmpty()) {
                store.deleteEntries(deleteList)
            }
        } catch (e: Exception) {
            // Delivery failures are rethrown as InterruptedException, the only type DeliveryTask
            // catches to back off.
            for (r in consumed) r.failed = true
            retries.addAll(consumed)
            throw InterruptedException(e.message)
        } finally {
            // failed entries go back to the head of the queue in their original order
            for (i in retries.indices.reversed()) {
                val retry = retries[i]
                // Entries flagged isUploading are not put back.
                if (!retry.isUploading) {
                    entries.offerFirst(retries[i])
                }
            }
        }
    }

    @Synchronized
    fun flush() {
        if (entries.isEmpty()) return
        try {
            // Writes only entries that still lack an id, so running after each enqueue inserts the
            // new entry plus any earlier one whose insert failed.
            for (e in entries) {
                if (!e.hasId) {
                    e.entryId = store.insertEntry(e)
                }
            }
        } catch (ex: Exception) {
            TrackerLogger.instance.error(TAG, "failed to flush entries", ex)
        }
    }

    val isEmpty: Boolean
        @Synchronized get() = entries.size == 0

    @Synchronized
    fun enqueue(payload: ByteArray) {
        if (!loaded) load()
        try {
            // Eviction runs before the new entry is added, so the queue never holds more than 2048
            // entries after this call.
            if (entries.size >= 2048) {
                evictOldest()
            }
            val newEntry = EventEntry.fromBytes(payload)
            if (newEntry != null) {
                entries.offer(newEntry)
            } else {
                TrackerLogger.instance.debug(TAG, "failed to create entry.")
                return
            }
        } catch (e: Exception) {
            return
        }
        flush()
    }

    companion object {
        private val TAG = LogCache::class.java.simpleName
    }
}
