/*
 * Stand-in for the analytics collector (collector.example and its staging and extension hosts):
 * receives POST /nlog/sdk/v1/<appID>/event, /anonymous and /heartbeat, inflates a deflated body,
 * parses the JSON array of payloads and keeps every request for tests and the start command.
 * Answers 200, or 503 for as many /event requests as failEvents(n) asks, to exercise the retry.
 */
package stubs.server.collector

import com.google.gson.JsonObject
import com.google.gson.JsonParser
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.RecordedRequest
import stubs.server.StubHosts
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicInteger
import java.util.zip.InflaterInputStream

object CollectorServer : Dispatcher() {
    val hosts = listOf("collector.example", "collector-stg.example", "ext-collector.example", "ext-collector-stg.example")
    private val path = Regex("^/nlog/sdk/v1/([^/?]+)/(event|anonymous|heartbeat)$")

    /** One request as received: [queue] is event, anonymous or heartbeat; [status] is what it was answered. */
    class Received(
        val appId: String,
        val queue: String,
        val status: Int,
        val deflated: Boolean,
        val headers: Map<String, String>,
        val payloads: List<JsonObject>
    ) {
        /** evts[0] of each payload (the SDK puts one event in each). */
        val events: List<JsonObject> get() = payloads.map { it.getAsJsonArray("evts")[0].asJsonObject }
    }

    val received = CopyOnWriteArrayList<Received>()
    private val failing = AtomicInteger()

    fun start() = hosts.forEach { StubHosts.register(it, this) }

    fun failEvents(count: Int) = failing.set(count)

    fun reset() {
        received.clear()
        failing.set(0)
    }

    override fun dispatch(request: RecordedRequest): MockResponse {
        val match = path.find(request.requestUrl?.encodedPath ?: "") ?: return MockResponse().setResponseCode(404)
        if (request.method != "POST") return MockResponse().setResponseCode(405)
        val deflated = request.getHeader("Content-Encoding") == "deflate"
        val bytes = request.body.readByteArray()
        val payloads = try {
            val text = String(if (deflated) InflaterInputStream(bytes.inputStream()).readBytes() else bytes, Charsets.UTF_8)
            JsonParser.parseString(text).asJsonArray.map { it.asJsonObject }
        } catch (e: Exception) {
            return MockResponse().setResponseCode(400)
        }
        val queue = match.groupValues[2]
        val status = if (queue == "event" && failing.getAndUpdate { if (it > 0) it - 1 else 0 } > 0) 503 else 200
        val headers = request.headers.associate { it.first to it.second }
        received.add(Received(match.groupValues[1], queue, status, deflated, headers, payloads))
        return MockResponse().setResponseCode(status).setBody("{}")
    }
}
