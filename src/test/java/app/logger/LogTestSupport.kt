/*
 * start must run before any test that reads the collector. It initializes the logger, grants
 * consent and starts the collector, then drains the SDK thread and clears the collector, so
 * reports queued earlier do not appear in the new test.
 */
package app.logger

import android.app.Application
import app.config.RemoteConfig
import app.task.TaskExecutor
import org.robolectric.RuntimeEnvironment
import stubs.server.logcollector.LogCollector
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

/**
 * Brings the crash/log SDK up for a test as the app does at launch (AppLogger.init, then the Builder with
 * the README's values) and points it at this test's Application: the SDK's objects outlive a Robolectric
 * test, the Application does not.
 */
object LogTestSupport {
    const val REPORT_SERVER = "https://nelo2-col.navercorp.com/_store"

    fun start(): Application {
        val app = RuntimeEnvironment.getApplication()
        AppLogger.init(app)
        AppLogger.context = app
        // The logger is built after init and after its context is set, so reports go out with this
        // test's Application.
        AppLogger.Builder(REPORT_SERVER, "edu4k", "1.15.4.1").build()
        RemoteConfig.consentState = ConsentState.GRANTED
        LogCollector.start()
        drain()
        LogCollector.clear()
        return app
    }

    /** Waits until the SDK's thread has run what was queued before. */
    fun drain() {
        val done = CountDownLatch(1)
        // The latch is counted down by a task queued behind earlier work; await gives up after 10
        // s without failing the test.
        TaskExecutor.execute(Runnable { done.countDown() })
        done.await(10, TimeUnit.SECONDS)
    }
}
