/*
 * Checks that VoiceRecognizer reads the microphone through Robolectric's ShadowAudioRecord and
 * delivers every callback on the looper given to setLooper, here the unity HandlerThread. The
 * microphone helper installs a source that returns a 440 Hz tone for a chosen number of samples
 * and zeros after that. eventsUntil drains the callback queue until a given state arrives. One
 * second of tone must end in complete with a result, and pure silence must end in error 9200 with
 * only recording callbacks before it.
 */
package speech

import android.os.HandlerThread
import android.os.Looper
import com.galredor.edu4k.plugin.StartForRecordAudioCallback
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAudioRecord
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import kotlin.math.PI
import kotlin.math.sin

@RunWith(RobolectricTestRunner::class)
class VoiceRecognizerTest {
    private data class Event(val kind: String, val code: String, val level: Int, val text: String, val thread: Thread)

    /**
     * Started on construction. Its looper is where every callback must arrive, and tearDown quits
     * it.
     */
    private val unity = HandlerThread("unity").apply { start() }
    private val events = LinkedBlockingQueue<Event>()
    private val recognizer = VoiceRecognizer().apply {
        setLooper(unity.looper)
        setCallback(object : StartForRecordAudioCallback {
            override fun onComplete(state: String, errorCode: String, volumeLevel: Int, message: String) {
                // Records the thread each callback ran on, so the tests can check that it is
                // unity.
                events.add(Event(state, errorCode, volumeLevel, message, Thread.currentThread()))
            }
        })
    }

    @After
    fun tearDown() {
        recognizer.release()
        ShadowAudioRecord.clearSource()
        unity.quitSafely()
    }

    /** The microphone hears a 440 Hz voice for [speechSamples] samples (16 kHz), then quiet. */
    private fun microphone(speechSamples: Int) = ShadowAudioRecord.setSource(object : ShadowAudioRecord.AudioRecordSource {
        var pos = 0
        override fun readInShortArray(audioData: ShortArray, offsetInShorts: Int, sizeInShorts: Int, isBlocking: Boolean): Int {
            for (i in 0 until sizeInShorts) {
                // Sample pos of a tone with amplitude 8000: sample 10 is 8000·sin(2π·440·10/16000)
                // = 8000·sin(1.728) ≈ 7901. pos keeps counting across reads, so the tone continues
                // from one read to the next, and every sample from speechSamples on is 0.
                audioData[offsetInShorts + i] = if (pos < speechSamples) (8000 * sin(2 * PI * 440 * pos / 16000)).toInt().toShort() else 0
                pos++
            }
            // Always fills the whole request, so the recognizer never gets a short read.
            return sizeInShorts
        }
    })

    /** The callbacks up to and including the first of [kind]. */
    private fun eventsUntil(kind: String): List<Event> {
        val seen = ArrayList<Event>()
        // The whole wait is capped at ten seconds, polled 10 ms at a time.
        val end = System.currentTimeMillis() + 10_000
        while (System.currentTimeMillis() < end) {
            // Under Robolectric, the main looper runs only when the test thread idles it, so
            // anything the recognizer posts there would otherwise never run.
            shadowOf(Looper.getMainLooper()).idle()
            val e = events.poll(10, TimeUnit.MILLISECONDS) ?: continue
            seen.add(e)
            if (e.kind == kind) return seen
        }
        // The message lists every callback seen, so a failure shows which states did arrive.
        throw AssertionError("no $kind callback; got $seen")
    }

    @Test
    fun speechGivesLevelsThenTheResultOnTheChosenLooper() {
        // 16000 samples at 16 kHz is one second of tone, which matches the 1000 ms that the result
        // reports.
        microphone(speechSamples = 16000)

        assertTrue(recognizer.start())
        val seen = eventsUntil("complete")

        assertEquals(Event("recording", "0", 100, "", unity), seen.first())
        assertEquals(Event("complete", "0", 0, "(1000 ms of speech)", unity), seen.last())
        assertTrue(seen.all { it.thread === unity })
    }

    @Test
    fun silenceEndsInAnErrorOnTheChosenLooper() {
        microphone(speechSamples = 0)

        assertTrue(recognizer.start())
        val seen = eventsUntil("error")

        // Silence gives no result: the last callback is error 9200 with level 0.
        assertEquals(Event("error", "9200", 0, "unknown", unity), seen.last())
        assertTrue(seen.dropLast(1).all { it.kind == "recording" })
    }
}
