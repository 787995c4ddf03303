/*
 * Shared helpers for the school API tests: await hands start a callback and keeps idling the main
 * looper through idleUntil until that callback has stored a value, failing after 20 seconds.
 */
package app.api

import android.os.Looper
import com.galredor.edu4k.start.AppHost
import org.robolectric.Shadows.shadowOf
import stubs.server.school.SchoolServer

/** Test support for the school API: the stand-in server, a signed-in user, and waiting for main-thread callbacks. */
object SchoolTest {
    /**
     * Marks that no result has arrived yet, distinct from any value a callback can deliver, null
     * included.
     */
    private val NONE = Any()

    /** Starts the stand-in server for the school hosts with fresh state. */
    fun server(): SchoolServer = SchoolServer.start().also { it.reset() }

    /** Signs [user] in through the sign-in path (AppHost.login). */
    fun login(user: String) = AppHost.login(user)

    /** Runs [start] and idles the main looper (where Retrofit calls back) until it hands over a value. */
    @Suppress("UNCHECKED_CAST")
    fun <T> await(start: ((T) -> Unit) -> Unit): T {
        var result: Any? = NONE
        start { result = it }
        // The identity check against NONE lets a null result still end the wait.
        return idleUntil { result !== NONE }.let { result as T }
    }

    fun idleUntil(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 20_000
        while (!done()) {
            // Runs queued main-thread work, where the callbacks are posted; without it they would
            // never run on the test thread.
            shadowOf(Looper.getMainLooper()).idle()
            // Checked before sleeping, so a stuck call fails with this message instead of hanging
            // the test run.
            check(System.currentTimeMillis() < end) { "no answer within 20 s" }
            Thread.sleep(5)
        }
    }
}
