/*
 * Exercises AnrWatchdog under Robolectric, where the test thread is the main looper's thread.
 * blockMainThread starts a watchdog and sleeps, so the watchdog sees the main thread stall and
 * saves a SUSPICIOUS_ANR log in SuspiciousAnrStore under the process name without sending it.
 * nextStartAfterExit then adds an ApplicationExitInfo to the shadow ActivityManager and runs
 * checkLastExitInfo on a new watchdog; with REASON_ANR the saved log goes to LogCollector and
 * leaves the store, with REASON_USER_REQUESTED nothing is sent and the entry stays.
 */
package anr

import android.app.ActivityManager
import android.app.ApplicationExitInfo
import android.content.Context
import android.os.Process
import app.logger.LogTestSupport
import app.util.AppEnvironment
import app.util.LogTagProvider
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowActivityManager
import storage.SuspiciousAnrStore
import stubs.server.logcollector.LogCollector

@RunWith(RobolectricTestRunner::class)
class AnrWatchdogTest {

    private var watchdog: AnrWatchdog? = null

    @After
    fun stop() {
        watchdog?.interrupt()
    }

    private fun blockMainThread(app: Context): String {
        val process = AppEnvironment.processName(app)!!
        // Clears any entry left for this process, so the lookup after the stall finds this run's
        // log.
        SuspiciousAnrStore.removeByProcess(null, process)
        watchdog = AnrWatchdog(200, true, DelegatingAnrListener(), LogTagProvider.internalLogger(), app).also { it.start() }
        // The test thread is the main thread: while it sleeps, the watchdog's reset never runs.
        Thread.sleep(1500)
        // Stops this watchdog so it cannot record a later stall or keep running into other tests.
        watchdog!!.interrupt()
        return process
    }

    /** The system records how this process ended; the next start's watchdog reads it. */
    private fun nextStartAfterExit(app: Context, process: String, reason: Int, timestamp: Long) {
        val am = app.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        // The record uses this process's pid and name, the same ones the saved entry holds.
        shadowOf(am).addApplicationExitInfo(
            ShadowActivityManager.ApplicationExitInfoBuilder.newBuilder()
                .setPid(Process.myPid()).setProcessName(process).setReason(reason).setTimestamp(timestamp).build()
        )
        // This watchdog is never started; only its exit-info check runs.
        AnrWatchdog(200, true, DelegatingAnrListener(), LogTagProvider.internalLogger(), app).checkLastExitInfo()
    }

    @Test
    fun blockedMainThreadIsSavedAndReportedAfterTheSystemEndedItForAnAnr() {
        val app = LogTestSupport.start()
        val process = blockMainThread(app)

        val saved = SuspiciousAnrStore.getAll()!![process]!!
        assertEquals(Process.myPid(), saved.getPid())
        val log = saved.getLog()!!
        assertEquals("SUSPICIOUS_ANR", log.fields["logType"])
        assertTrue(log.stack!!.contains("blockMainThread"))
        // Saving alone sends nothing; the log goes out only after a later start confirms an ANR.
        assertNull(LogCollector.await(500) { it.optString("logType") == "SUSPICIOUS_ANR" })

        // Next start: the system's record says this process was ended for an ANR just after the stall.
        nextStartAfterExit(app, process, ApplicationExitInfo.REASON_ANR, log.timestamp + 1000)

        // Matching logTime to the saved log's timestamp ties the report to that stall and not to
        // any other.
        val report = LogCollector.await { it.optString("logType") == "SUSPICIOUS_ANR" && it.optLong("logTime") == log.timestamp }
        assertNotNull(report)
        assertEquals("FATAL", report!!.getString("logLevel"))
        assertEquals("edu4k", report.getString("projectName"))
        assertTrue(report.getString("stackTrace").contains("blockMainThread"))
        // Once reported, the entry is gone from the store.
        assertNull(SuspiciousAnrStore.getAll()?.get(process))
    }

    @Test
    fun theAppStartsOneWatchdogThroughTheBuilder() {
        LogTestSupport.start()
        LogTestSupport.drain()
        // AnrMonitor's watchdog (a daemon, unlike the ones these tests make); one per Robolectric sandbox.
        assertTrue(Thread.getAllStackTraces().keys.any { it.name == "|ANR-WatchDog|" && it.isDaemon && it.isAlive })
    }

    @Test
    fun exitForAnotherReasonSendsNothing() {
        val app = LogTestSupport.start()
        val process = blockMainThread(app)
        val log = SuspiciousAnrStore.getAll()!![process]!!.getLog()!!

        nextStartAfterExit(app, process, ApplicationExitInfo.REASON_USER_REQUESTED, log.timestamp + 1000)

        // No log with the saved timestamp may arrive within 1.5 s.
        assertNull(LogCollector.await(1500) { it.optLong("logTime") == log.timestamp })
        assertNotNull(SuspiciousAnrStore.getAll()?.get(process))
    }
}
