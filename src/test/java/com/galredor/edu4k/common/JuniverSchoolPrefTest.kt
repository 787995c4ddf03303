/*
 * Checks JuniverSchoolPref against the shared-preferences file it writes to. The tests cover
 * defaults, reading back int, map and boolean values, which serverType values are accepted, and
 * batch edits. A batch runs in a fixed order: beginEdit, then writes, then commitEdit or
 * abortEdit. Reads made between those calls still return the stored values, not the pending ones.
 * The defaults test expects that no writes from another test are visible.
 */
package com.galredor.edu4k.common

import android.content.Context
import app.ui.AppGlobals
import com.galredor.edu4k.JuniverSchoolApplication
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class JuniverSchoolPrefTest {
    /**
     * Robolectric's application for the running test; the first test checks that it is the app's
     * own Application subclass and that AppGlobals holds its context.
     */
    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun applicationSetsTheAppContext() {
        assert(app is JuniverSchoolApplication)
        assertSame(app.applicationContext, AppGlobals.appContext)
    }

    @Test
    fun writesReachTheFileAndReadBack() {
        JuniverSchoolPref.latestKidId = 42
        JuniverSchoolPref.popUpImageNotice = hashMapOf<Int?, String>(3 to "2030-01-02", 5 to "2030-02-03")
        JuniverSchoolPref.isPlayBackgroundSound = false

        // The file is opened by name and read by key, so the test shows the property really writes
        // to that file and not only to memory.
        val file = app.getSharedPreferences("juniver_school_pref", Context.MODE_PRIVATE)
        assertEquals(42, file.getInt("latest_kid_id", -1))
        assertEquals(42, JuniverSchoolPref.latestKidId)
        assertEquals(hashMapOf<Int?, String>(3 to "2030-01-02", 5 to "2030-02-03"), JuniverSchoolPref.popUpImageNotice)
        assertEquals(false, JuniverSchoolPref.isPlayBackgroundSound)
    }

    @Test
    fun defaultsBeforeAnyWrite() {
        // With nothing written, every property falls back to its own default: -1, an empty key,
        // 0L, true and an empty map.
        assertEquals(-1, JuniverSchoolPref.latestKidId)
        assertEquals("", JuniverSchoolPref.languageKey)
        assertEquals(0L, JuniverSchoolPref.nlogRegistrationDate)
        assertEquals(true, JuniverSchoolPref.isPlayBackgroundSound)
        assertEquals(emptyMap<Int?, String>(), JuniverSchoolPref.popUpImageNotice)
    }

    @Test
    fun unknownServerTypeReadsAsReal() {
        // Only values the getter accepts come back: "stg" is kept, while "beta" reads as the
        // default "real", just like an unwritten value.
        assertEquals("real", JuniverSchoolPref.serverType)
        JuniverSchoolPref.serverType = "stg"
        assertEquals("stg", JuniverSchoolPref.serverType)
        JuniverSchoolPref.serverType = "beta"
        assertEquals("real", JuniverSchoolPref.serverType)
    }

    /** The developer server switch's batch: server, kid and metered network written as one edit. */
    private fun switchServerInBatch() {
        // Stored before the batch, so the final check can show that the pending -1 is not yet
        // readable.
        JuniverSchoolPref.latestKidId = 9
        JuniverSchoolPref.beginEdit()
        JuniverSchoolPref.serverType = "dev"
        JuniverSchoolPref.latestKidId = -1
        JuniverSchoolPref.useMeteredNetwork = true
        // The batch is still open here, so the read gives 9, the value stored before beginEdit,
        // not the pending -1.
        assertEquals(9, JuniverSchoolPref.latestKidId)
    }

    @Test
    fun batchEditIsStoredOnlyOnCommit() {
        switchServerInBatch()
        // Committing stores all three pending writes together, so each read now returns the
        // batched value.
        JuniverSchoolPref.commitEdit()

        assertEquals("dev", JuniverSchoolPref.serverType)
        assertEquals(-1, JuniverSchoolPref.latestKidId)
        assertEquals(true, JuniverSchoolPref.useMeteredNetwork)
    }

    @Test
    fun abortedBatchEditIsDroppedAndLaterWritesGoStraightThrough() {
        switchServerInBatch()
        // Aborting drops every pending value: serverType falls back to "real", the kid stays 9 and
        // useMeteredNetwork keeps its false default. The languageKey write afterwards shows that
        // no batch is left open.
        JuniverSchoolPref.abortEdit()

        assertEquals("real", JuniverSchoolPref.serverType)
        assertEquals(9, JuniverSchoolPref.latestKidId)
        assertEquals(false, JuniverSchoolPref.useMeteredNetwork)
        JuniverSchoolPref.languageKey = "en"
        assertEquals("en", JuniverSchoolPref.languageKey)
    }
}
