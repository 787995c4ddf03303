/*
 * Stand-in for the crash/log collector the app's AppLogger reports to (https://nelo2-col.navercorp.com/_store,
 * the report server named in the README). It takes what app.receiver.CrashSender posts: a JSON array of flat
 * report objects (or one object), each with at least "projectName", "logLevel" and "body"; it keeps them
 * for the tests and the start command and answers 200 {"status":"OK"}, or 400 for a malformed body, as
 * the collector does.
 */
package stubs.server.logcollector

import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.RecordedRequest
import org.json.JSONArray
import org.json.JSONObject
import org.json.JSONTokener
import stubs.server.StubHosts
import java.util.concurrent.CopyOnWriteArrayList

object LogCollector : Dispatcher() {
    const val HOST = "nelo2-col.navercorp.com"

    /** Every report received, in order. */
    val logs = CopyOnWriteArrayList<JSONObject>()

    fun start() {
        StubHosts.register(HOST, this)
    }

    fun clear() {
        logs.clear()
    }

    /** The first report [match] accepts, waiting up to [timeoutMillis] for it; null if none came. */
    fun await(timeoutMillis: Long = 10000, match: (JSONObject) -> Boolean): JSONObject? {
        val end = System.currentTimeMillis() + timeoutMillis
        while (true) {
            logs.firstOrNull(match)?.let { return it }
            if (System.currentTimeMillis() > end) return null
            Thread.sleep(50)
        }
    }

    override fun dispatch(request: RecordedRequest): MockResponse {
        if (request.method != "POST" || request.path != "/_store") return MockResponse().setResponseCode(404)
        val parsed = runCatching { JSONTokener(request.body.readUtf8()).nextValue() }.getOrNull()
        val batch = when (parsed) {
            is JSONArray -> (0 until parsed.length()).map { parsed.optJSONObject(it) }
            is JSONObject -> listOf(parsed)
            else -> listOf(null)
        }
        if (batch.any { it == null || !it.has("projectName") || !it.has("logLevel") || !it.has("body") }) {
            return MockResponse().setResponseCode(400).setBody("{\"status\":\"BAD_REQUEST\"}")
        }
        logs.addAll(batch.filterNotNull())
        return MockResponse().setResponseCode(200).setBody("{\"status\":\"OK\"}")
    }
}
