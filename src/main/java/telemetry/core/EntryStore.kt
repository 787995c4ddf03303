/*
 * Persists EventEntry records in a per-table SQLite database, storing each entry's data
 * Base64-encoded beside its timestamp and an autoincrement ID. insertEntry adds rows and
 * getEntries reads up to maxEntries of them back, purging rows EventEntry.create rejects.
 * deleteEntries and deleteAll remove rows, and truncate keeps the row count bounded. If the helper
 * cannot be built in the constructor, openHelper stays null and every operation returns at once
 * with 0, an empty list, -1 or nothing. SQL errors are logged at debug level and not thrown.
 */
package telemetry.core

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.DatabaseUtils
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import android.text.TextUtils
import android.util.Base64
import app.event.EventEntry
import java.util.Locale

class EntryStore(context: Context, tableName: String) {

    companion object {
        private val TAG = EntryStore::class.java.simpleName
    }

    /**
     * Null only when building the helper failed. isDatabaseMissing checks it before each !! below.
     */
    private var openHelper: SQLiteOpenHelper? = null
    private val tableName: String

    // database 엔트리 수가 maxEntries를 초과할 경우 자릅니다.
    var maxEntries: Int = 2 * 1024

    // 자를 때 초과분에 더해 추가로 삭제할 엔트리 수입니다.
    var extraDeleteCount: Int = 100

    init {
        if (TextUtils.isEmpty(tableName)) {
            throw IllegalArgumentException("tableName")
        }
        // Assigned before the helper is created because the helper's onCreate and onUpgrade read
        // store.tableName.
        this.tableName = tableName

        try {
            // The two literals differ, so the comparison is false and the second prefix is always
            // used. The table name is lower-cased into the file name, so names that differ only in
            // case share one database file.
            val fileNamePrefix = if ("ntracker".contentEquals("ntrackerExt")) "ntracker_ext_log_v2" else "ntracker_log_v2"
            val fileName = "${fileNamePrefix}_${tableName.lowercase(Locale.ROOT)}.db"

            TrackerLogger.debug(TAG, "database file : $fileName")

            openHelper = EntryStoreHelper(context, fileName, this)

        } catch (e: Exception) {
        }
    }

    /**
     * Schema version 1. On any version change the table is dropped and recreated empty, which
     * discards stored entries.
     */
    private class EntryStoreHelper(context: Context, fileName: String, private val store: EntryStore) : SQLiteOpenHelper(context, fileName, null, 1) {

        override fun onCreate(db: SQLiteDatabase) {
            try {
                TrackerLogger.debug(TAG, "onCreate : ${store.tableName}")
                db.execSQL(store.buildCreateTableSql(store.tableName))

            } catch (e: Exception) {
            }
        }

        override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
            try {
                TrackerLogger.debug(TAG, "onUpgrade : ${store.tableName}")
                db.execSQL("DROP TABLE IF EXISTS ${store.tableName}")
                onCreate(db)

            } catch (e: Exception) {
            }
        }
    }

    private fun decodeData(data: String): String {
        // Base64 without line breaks round-trips the UTF-8 text. A malformed stored value throws
        // here, which ends the read loop in getEntries with a partial list.
        val decoded: ByteArray = Base64.decode(data, Base64.NO_WRAP)
        return String(decoded, Charsets.UTF_8)
    }

    private fun encodeData(data: String): String {
        val encoded: ByteArray = data.toByteArray(Charsets.UTF_8)
        return Base64.encodeToString(encoded, Base64.NO_WRAP)
    }

    private fun isDatabaseMissing(): Boolean {
        return openHelper == null
    }

    private fun buildCreateTableSql(tableName: String): String {
        // getEntries depends on this column order (ID, TIMESTAMP, JSONDATA) when it reads SELECT *
        // by index 0, 1 and 2.
        return "CREATE TABLE IF NOT EXISTS $tableName(ID INTEGER PRIMARY KEY AUTOINCREMENT,TIMESTAMP LONG NOT NULL,JSONDATA TEXT NOT NULL)"
    }

    fun getEntryCount(): Int {
        if (isDatabaseMissing()) {
            return 0
        }
        var count = 0

        try {
            count = DatabaseUtils.queryNumEntries(openHelper!!.readableDatabase, tableName).toInt()

        } catch (e: Exception) {
            TrackerLogger.debug(TAG, "exception : ${e.message}")
        }

        return count
    }

    fun deleteAll() {
        if (isDatabaseMissing()) {
            return
        }

        try {
            openHelper!!.writableDatabase.delete(tableName, null, null)
            TrackerLogger.debug(TAG, "deleteAllEntries ($tableName)")

        } catch (e: Exception) {
            TrackerLogger.debug(TAG, "exception : ${e.message}")
        }
    }

    fun deleteEntries(idList: List<Long>) {
        if (isDatabaseMissing()) {
            return
        }

        try {
            // The IDs are joined into a literal IN list, so [3, 7, 9] gives "ID IN (3, 7, 9)".
            val joinedIds = TextUtils.join(", ", idList)
            TrackerLogger.debug(TAG, "deleteEntries ($tableName) : ${idList.size}")

            val writableDatabase = openHelper!!.writableDatabase
            writableDatabase.delete(tableName, "ID IN ($joinedIds)", null)

        } catch (e: Exception) {
            TrackerLogger.debug(TAG, "exception : ${e.message}")
        }
    }

    fun getEntries(): List<EventEntry> {
        val resultList = mutableListOf<EventEntry>()
        val invalidEntryIds = mutableListOf<Long>()

        if (isDatabaseMissing()) {
            return resultList
        }

        var cursor: Cursor? = null

        try {
            // LIMIT maxEntries caps how many rows one read returns; rows beyond that stay in the
            // table for a later call.
            val query = "SELECT * FROM $tableName LIMIT $maxEntries"
            val readableDatabase: SQLiteDatabase = openHelper!!.readableDatabase
            val rawQuery: Cursor = readableDatabase.rawQuery(query, null)
            cursor = rawQuery
            if (rawQuery.moveToFirst()) {
                do {
                    val entryId: Long = rawQuery.getLong(0)
                    val timestamp: Long = rawQuery.getLong(1)
                    val decodedData: String = decodeData(rawQuery.getString(2))

                    // Rows that EventEntry.create turns into null are collected for deletion
                    // instead of being returned, so a bad row is purged once rather than failing
                    // every later read.
                    val eventEntry: EventEntry? = EventEntry.create(timestamp, decodedData, entryId, true)

                    if (eventEntry != null) {
                        resultList.add(eventEntry)
                    } else {
                        invalidEntryIds.add(entryId)
                    }
                } while (rawQuery.moveToNext())
            }

        } catch (e: Exception) {
            TrackerLogger.debug(TAG, "exception : ${e.message}")

        } finally {
            cursor?.close()
            // Runs after the cursor is closed and also after a mid-read exception, so rows found
            // invalid before the failure are still removed.
            if (invalidEntryIds.isNotEmpty()) {
                deleteEntries(invalidEntryIds)
            }
        }

        TrackerLogger.debug(TAG, "getEntries ($tableName) : ${resultList.size}")
        return resultList
    }

    /**
     * Only insertion takes this instance's lock; reads and deletes do not. Returns the new row ID,
     * or -1 when the database is missing or the insert fails.
     */
    @Synchronized
    fun insertEntry(entry: EventEntry): Long {
        if (isDatabaseMissing()) {
            return -1
        }

        try {
            val writableDatabase = openHelper!!.writableDatabase

            val values = ContentValues().apply {
                put("TIMESTAMP", entry.timestamp)
                put("JSONDATA", encodeData(entry.data))
            }

            return writableDatabase.insert(tableName, null, values)

        } catch (e: Exception) {
            TrackerLogger.debug(TAG, "exception : ${e.message}")
        }

        return -1
    }

    fun truncate() {
        if (isDatabaseMissing()) {
            return
        }

        val entryCount = getEntryCount()
        // Only prunes once the count reaches maxEntries. At exactly maxEntries, extraDeleteCount rows are
        // still removed.
        if (entryCount < maxEntries) {
            return
        }

        try {
            val writableDatabase = openHelper!!.writableDatabase

            val deleteCount = if (entryCount - maxEntries < 0) {
                extraDeleteCount
            } else {
                // Example: 2100 rows, maxEntries 2048 and extraDeleteCount 100 delete 152 rows, leaving
                // 1948.
                entryCount - maxEntries + extraDeleteCount
            }

            // The subquery has no ORDER BY, so which deleteCount rows are removed is left to
            // SQLite's scan order.
            val query = "ID IN (SELECT ID FROM $tableName LIMIT $deleteCount )"
            writableDatabase.delete(tableName, query, null)

            TrackerLogger.debug(TAG, "truncate ($tableName) : ${deleteCount}")

        } catch (e: Exception) {
            TrackerLogger.debug(TAG, "exception : ${e.message}")
        }
    }
}
