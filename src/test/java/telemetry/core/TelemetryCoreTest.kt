/*
 * Checks the tracker's helpers one at a time. It covers the delay series of ExponentialBackoff and
 * the 4096-byte threshold of HttpRequest.compress, whose output is inflated back for a
 * byte-by-byte comparison. It also covers the MD5 hex string and the sample bucket
 * ClientIdGenerator takes from it, and EntryStore inserting, reloading, deleting and truncating
 * rows. Last, it checks that AdvertisingIdClient gives up and unbinds when its service never
 * connects.
 */
package telemetry.core

import android.content.pm.PackageInfo
import app.event.EventEntry
import app.network.HttpRequest
import org.json.JSONObject
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.util.concurrent.CompletableFuture
import java.util.concurrent.TimeUnit
import java.util.zip.Inflater

/** The tracker's building blocks that delivery rests on. */
@RunWith(RobolectricTestRunner::class)
class TelemetryCoreTest {

    @Test
    fun backoffGrowsByItsMultiplierUpToTheCapAndResets() {
        // the values EventDelivery retries with
        val backoff = ExponentialBackoff(5000, 3.0f, 300000)
        // Each call multiplies by 3 and clips at 300000: 5000, 15000, 45000, 135000, and then
        // 405000 is clipped to 300000 and stays there.
        val delays = (1..6).map { backoff.nextBackoff() }
        assertEquals(listOf(5000L, 15000L, 45000L, 135000L, 300000L, 300000L), delays)
        backoff.reset()
        // reset goes back to the initial 5000.
        assertEquals(5000L, backoff.nextBackoff())
        // no cap when maxBackoff is 0
        val uncapped = ExponentialBackoff(1000, 2.0f, 0)
        // With maxBackoff 0 the doubling is never clipped.
        assertEquals(listOf(1000L, 2000L, 4000L, 8000L), (1..4).map { uncapped.nextBackoff() })
    }

    @Test(expected = IllegalArgumentException::class)
    fun backoffRefusesANegativeStart() {
        ExponentialBackoff(-1, 2.0f, 0)
    }

    @Test
    fun deflatedBodyInflatesBackAndOnlyLargeBodiesAreCompressed() {
        // 400 near-identical JSON objects repeat heavily, so deflate must come out smaller.
        val text = (1..400).joinToString(",") { "{\"type\":\"screenview\",\"n\":$it}" }.toByteArray()
        val deflated = DataCompressor.deflate(text)
        assertTrue(deflated.size < text.size)
        assertArrayEquals(text, inflate(deflated))

        // 4095 one-byte characters is one byte under the threshold: the body stays as it is and no
        // Content-Encoding is set. The 4096 below is compressed.
        val small = HttpRequest("https://collector.example/x", "/event", mutableMapOf(), "a".repeat(4095))
        small.compress()
        assertEquals(4095, small.body!!.size)
        assertNull(small.headerFields["Content-Encoding"])

        val large = HttpRequest("https://collector.example/x", "/event", mutableMapOf(), "a".repeat(4096))
        large.compress()
        assertEquals("deflate", large.headerFields["Content-Encoding"])
        // Compressing also sets the JSON Content-Type along with the encoding.
        assertEquals("application/json; charset=UTF-8", large.headerFields["Content-Type"])
        assertEquals("a".repeat(4096), String(inflate(large.body!!)))
    }

    @Test
    fun md5IsHexWithoutLeadingZerosAndGivesTheSampleBucket() {
        assertEquals("d41d8cd98f00b204e9800998ecf8427e", Md5Hash.md5(""))
        // This expected hash has 24 hex digits, not the 32 of the empty-input hash above.
        assertEquals("18e6137ac2caab16074784a6", Md5Hash.md5("jk8ssl"))
        // three hex digits mod 100: 0x2ae = 686
        assertEquals(86, ClientIdGenerator.computeSampleBucket(Md5Hash.md5("edu4k")))
        // Empty or non-hex input gives Int.MAX_VALUE instead of a bucket from 0 to 99.
        assertEquals(Int.MAX_VALUE, ClientIdGenerator.computeSampleBucket(""))
        assertEquals(Int.MAX_VALUE, ClientIdGenerator.computeSampleBucket("xyz"))
    }

    @Test
    fun entryStoreKeepsEntriesAndReloadsThemAsRetries() {
        val store = EntryStore(RuntimeEnvironment.getApplication(), "NLOG_TEST")
        val ids = (1..3).map { n ->
            store.insertEntry(EventEntry.fromBytes("""{"evts":[{"type":"action","n":$n}]}""".toByteArray())!!)
        }
        // insertEntry returns a positive row id for each stored entry.
        assertTrue(ids.all { it > 0 })
        assertEquals(3, store.getEntryCount())

        val loaded = store.getEntries()
        // Rows come back in insertion order and carry the ids that insertEntry returned.
        assertEquals(listOf(1, 2, 3), loaded.map { JSONObject(it.data).getJSONArray("evts").getJSONObject(0).getInt("n") })
        assertEquals(ids, loaded.map { it.entryId })
        // rows read back were not delivered before: they go out marked as retries
        val sent = EventEntry.toJSONArray(loaded)
        assertEquals(1, sent.getJSONObject(0).getJSONArray("evts").getJSONObject(0).getInt("nlog_retry"))
        // Each one is also stamped with send_ts.
        assertTrue(sent.getJSONObject(0).has("send_ts"))

        // Deleting the first two ids leaves only the third.
        store.deleteEntries(ids.take(2))
        assertEquals(listOf(ids[2]), store.getEntries().map { it.entryId })
    }

    @Test
    fun entryStoreTruncatesPastItsLimit() {
        val store = EntryStore(RuntimeEnvironment.getApplication(), "NLOG_TRUNC")
        store.maxEntries = 5
        // Limit 5, and each truncation that has to act removes 2 rows more than the excess.
        store.extraDeleteCount = 2
        repeat(4) { store.insertEntry(EventEntry.fromBytes("{\"n\":$it}".toByteArray())!!) }
        // 4 rows are within the limit of 5, so nothing is removed.
        store.truncate()
        assertEquals(4, store.getEntryCount())
        repeat(2) { store.insertEntry(EventEntry.fromBytes("{\"n\":$it}".toByteArray())!!) }
        store.truncate()
        // 6 rows, limit 5: the excess 1 plus 2 more go
        assertEquals(3, store.getEntryCount())
        store.deleteAll()
        assertEquals(0, store.getEntryCount())
        assertFalse(store.getEntries().isNotEmpty())
    }

    @Test
    fun adIdServiceThatNeverConnectsGivesNoIdAndIsUnbound() {
        val app = RuntimeEnvironment.getApplication()
        // the Play Store is there, but the bound ad-id service never connects (the main looper stays paused)
        shadowOf(app.packageManager).installPackage(PackageInfo().apply { packageName = "com.android.vending" })
        // The lookup blocks, so it runs on a pool thread. get allows 15 seconds, so the client's
        // own wait must give up first and return null.
        val lookup = CompletableFuture.supplyAsync { AdvertisingIdClient.getAdvertisingIdInfo(app) }
        assertNull(lookup.get(15, TimeUnit.SECONDS))
        // The connection shows up as unbound, so the client released its binding after giving up.
        assertTrue(shadowOf(app).unboundServiceConnections.isNotEmpty())
    }

    private fun inflate(data: ByteArray): ByteArray {
        val inflater = Inflater()
        inflater.setInput(data)
        val out = java.io.ByteArrayOutputStream()
        val buf = ByteArray(4096)
        // Inflates 4096 bytes at a time until the end of the stream. end then frees the Inflater's
        // native memory.
        while (!inflater.finished()) out.write(buf, 0, inflater.inflate(buf))
        inflater.end()
        return out.toByteArray()
    }
}
