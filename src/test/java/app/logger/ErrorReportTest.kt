/*
 * Checks that ErrorReporter calls become collector reports with the right level, code, message,
 * position and module, plus the project name and version the logger was built with. Reports wait
 * in a queue until AppLogger.flush or a flush broadcast sends them, and LogCollector.await polls
 * the received bodies. The last two tests cover a report raised by a failed school API call and a
 * report held while offline, then sent once a network callback reports internet capability.
 */
package app.logger

import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.NetworkInfo
import app.config.RemoteConfig
import app.api.SchoolApiClient
import app.localdata.ErrorReporter
import app.receiver.FlushBroadcastReceiver
import app.receiver.NetworkChangeReceiver
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetwork
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowNetworkInfo
import stubs.server.logcollector.LogCollector
import stubs.server.school.SchoolServer

@RunWith(RobolectricTestRunner::class)
class ErrorReportTest {

    @Test
    fun errorReportArrivesWithCodeMessageModuleAndTheAppInfo() {
        LogTestSupport.start()
        // The arguments are, in order: throwable, error code, message body and position.
        ErrorReporter.logError(IllegalStateException("boom"), "E-101", "page failed", "WebViewActivity:load")
        AppLogger.flush()

        val report = LogCollector.await { it.optString("body") == "page failed" }
        assertNotNull(report)
        assertEquals("ERROR", report!!.getString("logLevel"))
        assertEquals("E-101", report.getString("errorCode"))
        assertEquals("WebViewActivity:load", report.getString("Position"))
        // With no module argument, the report is tagged native.
        assertEquals("native", report.getString("module"))
        assertEquals("edu4k", report.getString("projectName"))
        assertEquals("1.15.4.1", report.getString("projectVersion"))
        assertTrue(report.getString("stackTrace").contains("IllegalStateException: boom"))
        // The install id the app reads for getAppInfo is the one every report carries.
        assertEquals(AppLogger.requireLogger().getAttribute("NeloInstallID"), report.getString("NeloInstallID"))
    }

    @Test
    fun levelsAndModulesAsCalled() {
        LogTestSupport.start()
        // logException is sent at FATAL level, above logError's ERROR.
        ErrorReporter.logException(null, "X1", "exception level", "here")
        ErrorReporter.logInfo(null, "I1", "info level", "there", "unity")
        // reportError's tag becomes the errorCode and its methodName becomes the Position.
        ErrorReporter.reportError(tag = "unityLooper", message = "requestKey = 7", methodName = "onResult")
        // The flush broadcast of debuggable builds: "MSG" 3 flushes at once.
        FlushBroadcastReceiver.onReceive(AppLogger.context, Intent("com.naver.nelo.sdk.android.flush").putExtra("MSG", 3))

        assertEquals("FATAL", LogCollector.await { it.optString("body") == "exception level" }!!.getString("logLevel"))
        val info = LogCollector.await { it.optString("body") == "info level" }!!
        assertEquals("INFO" to "unity", info.getString("logLevel") to info.getString("module"))
        val unity = LogCollector.await { it.optString("body") == "requestKey = 7" }!!
        assertEquals("unityLooper" to "onResult", unity.getString("errorCode") to unity.getString("Position"))
    }

    /** A caller of the app: Unity's school-API call fails, and its error report reaches the collector. */
    @Test
    fun failedSchoolCallOfUnityIsReported() {
        LogTestSupport.start()
        // reset clears what an earlier test left on the shared school server before a failure is
        // queued for the kids path.
        SchoolServer.start().reset()
        SchoolServer.failNext("v1/school/kids", 500, "E77")
        var status = ""
        // The callback's second parameter is the status string. The loop below idles the main
        // looper every 20 ms for at most 10 s until the status is set.
        SchoolApiClient.requestApi(null, "k1", "v1/school/kids", "GET", null, "application/json") { _, s, _, _, _, _ -> status = s }
        val end = System.currentTimeMillis() + 10000
        while (status.isEmpty() && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper()
            Thread.sleep(20)
        }
        assertEquals("FAIL", status)
        AppLogger.flush()

        val report = LogCollector.await { it.optString("errorCode").startsWith("E77") }
        assertNotNull(report)
        // The server's E77 code starts the report's error code, and the report is filed under the
        // unity module.
        assertEquals("unity" to "server failure", report!!.getString("module") to report.getString("body"))
        assertEquals("[unity]", report.getString("Position"))
    }

    @Suppress("DEPRECATION")
    @Test
    fun reportMadeOfflineIsDeliveredWhenTheNetworkReturns() {
        val app = LogTestSupport.start()
        // A 30 s interval keeps the periodic flush from sending during the test, so only the
        // network's return can deliver the report; the interval goes back to 5000 at the end.
        RemoteConfig.flushInterval = 30000
        val cm = app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // With no active network info the device is offline, so the flush keeps the report.
        shadowOf(cm).setActiveNetworkInfo(null)

        ErrorReporter.logWarning(null, "W-7", "made offline", "SplashActivity")
        AppLogger.flush()
        // drain waits until the SDK thread has handled the flush, so the 800 ms check that follows
        // is meaningful.
        LogTestSupport.drain()
        assertNull(LogCollector.await(800) { it.optString("body") == "made offline" })

        shadowOf(cm).setActiveNetworkInfo(
            ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED)
        )
        // The receiver's callback is registered only when none is registered yet.
        if (shadowOf(cm).networkCallbacks.isEmpty()) NetworkChangeReceiver.registerNetworkCallback(app)
        val caps = ShadowNetworkCapabilities.newInstance()
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        // Every registered callback is told that the network now has internet capability, and this
        // is what leads to the held report being sent.
        shadowOf(cm).networkCallbacks.forEach { it.onCapabilitiesChanged(ShadowNetwork.newInstance(1), caps) }

        val report = LogCollector.await { it.optString("body") == "made offline" }
        assertNotNull(report)
        assertEquals("WARN", report!!.getString("logLevel"))
        RemoteConfig.flushInterval = 5000
    }
}
