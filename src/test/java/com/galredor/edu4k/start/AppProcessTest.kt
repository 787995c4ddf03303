/*
 * Checks the first start of the app's process end to end. With only the servers up, it launches
 * the launcher without auto-launching and steps until the collector has received both app_open and
 * session_start. On a debuggable build it then logs a warning, sends the flush broadcast and
 * expects the warning at the log collector within two seconds.
 */
package com.galredor.edu4k.start

import android.content.Intent
import android.content.pm.ApplicationInfo
import app.localdata.ErrorReporter
import com.galredor.edu4k.BuildConfig
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubs.server.collector.CollectorServer
import stubs.server.logcollector.LogCollector

/**
 * The app's own start, with nothing set up by the test but the stand-in servers (the tracker retries what
 * it sent before they were up). The Application starts the analytics tracker and the crash log once per
 * process, so surefire runs this class in a JVM of its own (pom.xml), as a device starts the app's process;
 * its one test is the process's first start.
 */
@RunWith(RobolectricTestRunner::class)
class AppProcessTest {

    @Test
    fun startSendsAppOpenAndSessionStartAndTheDebugFlushBroadcastSendsReportsAtOnce() {
        AppHost.startServers()
        val host = AppHost(autoLaunch = false)
        host.launch()
        // Both event types must appear, in any order, across all received batches.
        host.runUntil { listOf("app_open", "session_start").all { type -> events().any { it == type } } }

        // a debug build is debuggable (a release one is not), and there the flush broadcast sends the reports
        val debuggable = host.app.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE != 0
        // Kotlin's infix and binds tighter than !=, so the flag is masked before the comparison.
        // Debuggability must match the build type.
        assertEquals(BuildConfig.BUILD_TYPE == "debug", debuggable)
        // A release build ends here, and the test passes.
        if (!debuggable) return
        ErrorReporter.logWarning(null, "start", "reported after the start", "AppProcessTest")
        host.app.sendBroadcast(Intent("com.naver.nelo.sdk.android.flush").putExtra("MSG", 3))
        // One step delivers the broadcast to its receiver on the main looper.
        host.step()
        // well before the 5 s flush interval: only the broadcast sends it this soon
        assertNotNull(LogCollector.await(2000) { it.optString("body") == "reported after the start" })
    }

    /**
     * Flattens every received batch into the type strings of its events, skipping events without a
     * type.
     */
    private fun events() = CollectorServer.received.flatMap { it.events }.mapNotNull { it.get("type")?.asString }
}
