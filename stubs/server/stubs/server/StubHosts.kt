/*
 * Stand-in network front for tests and the start command: one TLS listener on 127.0.0.1:443 and one plain
 * listener on 127.0.0.1:80 (the JVM's hosts file, tools/stub-hosts, points the app's host names here). Each
 * request goes to the stand-in server registered for its Host header; an unknown host answers 404.
 */
package stubs.server

import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import java.io.File
import java.net.InetAddress
import java.security.KeyStore
import java.util.concurrent.ConcurrentHashMap
import javax.net.ssl.KeyManagerFactory
import javax.net.ssl.SSLContext

object StubHosts {
    private val routes = ConcurrentHashMap<String, Dispatcher>()
    private var servers: List<MockWebServer>? = null

    /** Hands every request for [host] to [dispatcher]; replaces an earlier one. */
    fun register(host: String, dispatcher: Dispatcher) {
        routes[host] = dispatcher
        start()
    }

    @Synchronized
    fun start() {
        if (servers != null) return
        val front = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse {
                // HTTP/2 (TLS with ALPN) carries the host as ":authority", not as a Host header.
                val host = (request.getHeader("Host") ?: request.getHeader(":authority"))?.substringBefore(':') ?: ""
                return routes[host]?.dispatch(request) ?: MockResponse().setResponseCode(404)
            }
        }
        val tls = MockWebServer().apply {
            dispatcher = front
            useHttps(sslContext().socketFactory, false)
            start(InetAddress.getByName("127.0.0.1"), 443)
        }
        val plain = MockWebServer().apply {
            dispatcher = front
            start(InetAddress.getByName("127.0.0.1"), 80)
        }
        servers = listOf(tls, plain)
    }

    private fun sslContext(): SSLContext {
        val password = System.getProperty("javax.net.ssl.trustStorePassword", "stubpass").toCharArray()
        val store = KeyStore.getInstance("PKCS12")
        File(System.getProperty("javax.net.ssl.trustStore", "target/stub.p12")).inputStream().use { store.load(it, password) }
        val keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm()).apply { init(store, password) }
        return SSLContext.getInstance("TLS").apply { init(keys.keyManagers, null, null) }
    }
}
