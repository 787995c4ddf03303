/*
 * Stand-in for the log page the splash screen loads in its hidden web view (log.portal.example, and
 * alpha-log.portal.example outside the real server): like the real page it sets the browser cookies NNB and
 * BUC for the whole portal domain, which SplashActivity waits for before it starts the Unity screen.
 */
package stubs.server.nlog

import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.RecordedRequest
import stubs.server.StubHosts
import java.util.UUID
import java.util.concurrent.CopyOnWriteArrayList

object NlogPage : Dispatcher() {
    val HOSTS = listOf("log.portal.example", "alpha-log.portal.example")

    /** Every page request, for tests. */
    val requests = CopyOnWriteArrayList<RecordedRequest>()

    fun start(): NlogPage {
        HOSTS.forEach { StubHosts.register(it, this) }
        return this
    }

    override fun dispatch(request: RecordedRequest): MockResponse {
        requests += request
        // A browser that already has NNB keeps it; BUC is set on every visit.
        val sent = request.getHeader("Cookie").orEmpty()
        val response = MockResponse().setResponseCode(200)
            .setHeader("Content-Type", "text/html; charset=utf-8")
            .setBody("<html><body></body></html>")
        if (!sent.contains("NNB=")) response.addHeader("Set-Cookie", cookie("NNB", UUID.randomUUID().toString().take(13).uppercase()))
        return response.addHeader("Set-Cookie", cookie("BUC", UUID.randomUUID().toString()))
    }

    private fun cookie(name: String, value: String) = "$name=$value; Domain=.portal.example; Path=/; Max-Age=31536000"
}
