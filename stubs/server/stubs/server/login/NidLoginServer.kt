/*
 * Stand-in for the sign-in (NID) login server at nid.naver.com, for tests and the start command. Accounts,
 * sessions and device tokens live in memory: add an account with NidLoginServer.addAccount(id, password)
 * (start() registers the server with StubHosts). Answers are the small XML form the sign-in stand-ins read:
 * <data><result><code>SUCCESS|FAIL|NEEDLOGIN</code><error>..</error><text>..</text></result>
 * <login_info><id/><effective_id/><id_type/></login_info><oauth><token/><token_secret/></oauth></data>;
 * session cookies (NID_AUT, NID_SES) come as Set-Cookie. Paths: /login/ext/keys.nhn (RSA key),
 * /nidlogin.login (id + RSA-encrypted password), /naver.oauth (modes req_xauth token login, del_xauth token
 * deletion, req_ac_xauth/check_ac_xauth password -> token, req_req_token one-time number), /nidlogin.logout,
 * /login/ext/refreshCookie, /login/ext/getSecretIDList. Token requests must carry a valid HMAC-SHA1 signature.
 */
package stubs.server.login

import okhttp3.HttpUrl
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.RecordedRequest
import stubs.server.StubHosts
import java.net.URLEncoder
import java.security.KeyPairGenerator
import java.security.SecureRandom
import java.security.interfaces.RSAPublicKey
import java.util.Base64
import java.util.concurrent.ConcurrentHashMap
import javax.crypto.Cipher
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec

object NidLoginServer : Dispatcher() {
    const val HOST = "nid.naver.com"
    private const val CONSUMER_SECRET = "YOUR_OAUTH_CONSUMER_SECRET"
    /** Seconds a one-time number stays valid. */
    @Volatile var otnLifetimeSeconds = 66

    private class Token(val id: String, val secret: String)

    private val accounts = ConcurrentHashMap<String, String>()
    private val sessions = ConcurrentHashMap<String, String>()
    private val tokens = ConcurrentHashMap<String, Token>()
    private val sessionKeys = ConcurrentHashMap.newKeySet<String>()
    private val random = SecureRandom()
    private val keyPair by lazy { KeyPairGenerator.getInstance("RSA").apply { initialize(1024) }.generateKeyPair() }
    /** Every one-time number issued, newest last. */
    val issuedNumbers = java.util.Collections.synchronizedList(mutableListOf<String>())

    fun start() = StubHosts.register(HOST, this)

    fun addAccount(id: String, password: String) { accounts[id.lowercase()] = password }

    /** Forgets accounts, sessions and tokens. */
    fun reset() {
        accounts.clear(); sessions.clear(); tokens.clear(); sessionKeys.clear(); issuedNumbers.clear()
    }

    fun tokenCount(id: String): Int = tokens.values.count { it.id == id }
    fun sessionCount(): Int = sessions.size

    /** The id whose live session is the NID_SES value [ses] (other stand-ins know the user by it). */
    fun idOfSession(ses: String): String? = sessions[ses]

    /** Whether the request being answered asked for JSON (version=json, the new login client). */
    private val json = ThreadLocal<Boolean>()

    override fun dispatch(request: RecordedRequest): MockResponse {
        val url = request.requestUrl ?: return MockResponse().setResponseCode(400)
        json.set(url.queryParameter("version") == "json")
        return when (url.encodedPath) {
            "/login/ext/keys.nhn" -> rsaKey()
            "/nidlogin.login" -> passwordLogin(url, withCookies = true)
            "/naver.oauth" -> oauth(url, request)
            "/nidlogin.logout" -> logout(request)
            "/login/ext/refreshCookie" -> session(request)?.let { answer("SUCCESS", id = it) } ?: answer("NEEDLOGIN")
            "/login/ext/getSecretIDList" -> MockResponse().setHeader("Content-Type", "application/json").setBody("{\"idList\":{}}")
            else -> MockResponse().setResponseCode(404)
        }
    }

    private fun rsaKey(): MockResponse {
        val key = keyPair.public as RSAPublicKey
        val sessionKey = newSecret(16)
        sessionKeys.add(sessionKey)
        return MockResponse().setBody("$sessionKey,key${sessionKeys.size},${key.modulus.toString(16)},${key.publicExponent.toString(16)}")
    }

    private fun oauth(url: HttpUrl, request: RecordedRequest): MockResponse = when (url.queryParameter("mode")) {
        "req_xauth" -> tokenLogin(url)
        "del_xauth" -> deleteToken(url)
        "req_ac_xauth" -> passwordLogin(url, withCookies = true)
        "check_ac_xauth" -> passwordLogin(url, withCookies = false)
        "req_req_token" -> oneTimeNumber(url, request)
        else -> answer("FAIL", error = "UNKNOWN_MODE")
    }

    /** Decrypts encpw (length-prefixed session key, id, password) and checks the password. */
    private fun passwordLogin(url: HttpUrl, withCookies: Boolean): MockResponse {
        val parts = try {
            val cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding").apply { init(Cipher.DECRYPT_MODE, keyPair.private) }
            // the hex as it is, leading zero bytes included (the block is the modulus's length)
            val plain = cipher.doFinal((url.queryParameter("encpw") ?: "").chunked(2).map { it.toInt(16).toByte() }.toByteArray())
            val out = mutableListOf<String>()
            var i = 0
            while (i < plain.size) { val n = plain[i].toInt() and 0xff; out += String(plain, i + 1, n, Charsets.UTF_8); i += 1 + n }
            out
        } catch (e: Exception) {
            return answer("FAIL", error = "ENCRYPTION", text = "The sign-in request could not be read.")
        }
        if (parts.size != 3 || !sessionKeys.remove(parts[0])) return answer("FAIL", error = "SESSION_KEY", text = "Please try again.")
        val id = parts[1].lowercase()
        if (accounts[id] == null || accounts[id] != parts[2]) {
            return answer("FAIL", error = "WRONG_PASSWORD", text = "The ID or password is wrong.")
        }
        val keep = url.queryParameter("nvlong") == "on" || url.queryParameter("mode") != null
        val token = if (keep) newSecret(24).also { tokens[it] = Token(id, newSecret(24)) } else null
        return answer("SUCCESS", id = id, token = token, tokenSecret = token?.let { tokens[it]?.secret },
            cookies = if (withCookies) newSession(id) else emptyList())
    }

    private fun tokenLogin(url: HttpUrl): MockResponse {
        val token = checkedToken(url) ?: return answer("FAIL", error = "INVALID_TOKEN", text = "Please sign in again.")
        return answer("SUCCESS", id = token.id, cookies = newSession(token.id))
    }

    private fun deleteToken(url: HttpUrl): MockResponse {
        checkedToken(url) ?: return answer("FAIL", error = "INVALID_TOKEN")
        tokens.remove(url.queryParameter("oauth_token"))
        return answer("SUCCESS")
    }

    private fun oneTimeNumber(url: HttpUrl, request: RecordedRequest): MockResponse {
        val id = session(request) ?: return answer("NEEDLOGIN", text = "Please sign in.")
        val digits = url.queryParameter("digit")?.toIntOrNull() ?: 8
        val number = (1..digits).map { random.nextInt(10) }.joinToString("")
        issuedNumbers += number
        return MockResponse().setBody(
            "<?xml version=\"1.0\" encoding=\"UTF-8\"?><data><result><code>SUCCESS</code></result>" +
                "<login_info><id>$id</id></login_info><otn><number>$number</number><expire>$otnLifetimeSeconds</expire></otn></data>"
        )
    }

    private fun logout(request: RecordedRequest): MockResponse {
        cookies(request)["NID_SES"]?.let { sessions.remove(it) }
        return answer("SUCCESS", cookies = listOf("NID_AUT", "NID_SES").map { "$it=; Domain=.naver.com; Path=/; Expires=Thu, 01 Jan 1970 00:00:00 GMT" })
    }

    /** The token of the request when it exists and the request is signed with its secret. */
    private fun checkedToken(url: HttpUrl): Token? {
        val token = tokens[url.queryParameter("oauth_token") ?: return null] ?: return null
        val query = url.encodedQuery ?: return null
        val signed = query.substringBefore("&oauth_signature=")
        val key = "${enc(CONSUMER_SECRET)}&${enc(token.secret)}"
        val mac = Mac.getInstance("HmacSHA1").apply { init(SecretKeySpec(key.toByteArray(), "HmacSHA1")) }
        // The base string always uses GET and the fixed naver.oauth address, with the raw query up
        // to "&oauth_signature=" in the order it was sent. OAuth 1.0 HMAC-SHA1 signing instead
        // builds the base string from the request's own method and address, with its parameters
        // sorted. This stub also never checks oauth_timestamp or oauth_nonce, so a signed query is
        // accepted again when it is repeated.
        val base = "GET&${URLEncoder.encode("https://nid.naver.com/naver.oauth", "UTF-8")}&${URLEncoder.encode(signed, "UTF-8")}"
        val expected = Base64.getEncoder().encodeToString(mac.doFinal(base.toByteArray()))
        val given = url.queryParameter("oauth_signature")?.replace(' ', '+')
        return if (expected == given) token else null
    }

    private fun enc(s: String) = URLEncoder.encode(s, "UTF-8").replace("+", "%20").replace("*", "%2A").replace("%7E", "~")

    private fun cookies(request: RecordedRequest): Map<String, String> =
        request.headers.values("Cookie").joinToString(";").split(";").map { it.trim() }.filter { it.contains('=') }
            .associate { it.substringBefore('=') to it.substringAfter('=') }

    private fun session(request: RecordedRequest): String? = cookies(request)["NID_SES"]?.let { sessions[it] }

    private fun newSession(id: String): List<String> {
        val ses = newSecret(32)
        sessions[ses] = id
        return listOf("NID_AUT=${newSecret(16)}; Domain=.naver.com; Path=/", "NID_SES=$ses; Domain=.naver.com; Path=/")
    }

    private fun newSecret(n: Int): String {
        val chars = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789"
        return (1..n).map { chars[random.nextInt(chars.length)] }.joinToString("")
    }

    private fun answer(
        code: String, error: String? = null, text: String? = null, id: String? = null,
        token: String? = null, tokenSecret: String? = null, cookies: List<String> = emptyList()
    ): MockResponse {
        if (json.get() == true) {
            fun q(v: String?) = if (v == null) "null" else "\"$v\""
            val body = "{\"loginInfo\":{\"result\":${q(code)},\"text\":${q(text)}}" +
                (id?.let { ",\"additionalUserInfo\":{\"id\":${q(it)},\"effectiveId\":${q(it)},\"idType\":\"NAVER\"}" } ?: "") +
                (token?.let { ",\"oauth\":{\"token\":${q(it)},\"tokenSecret\":${q(tokenSecret)}}" } ?: "") + "}"
            val response = MockResponse().setHeader("Content-Type", "application/json").setBody(body)
            cookies.forEach { response.addHeader("Set-Cookie", it) }
            return response
        }
        val xml = StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><data><result><code>$code</code>")
        error?.let { xml.append("<error>$it</error>") }
        text?.let { xml.append("<text>$it</text>") }
        xml.append("</result>")
        id?.let { xml.append("<login_info><id>$it</id><effective_id>$it</effective_id><id_type>NAVER</id_type></login_info>") }
        if (token != null) xml.append("<oauth><token>$token</token><token_secret>$tokenSecret</token_secret></oauth>")
        xml.append("</data>")
        val response = MockResponse().setHeader("Content-Type", "text/xml; charset=utf-8").setBody(xml.toString())
        cookies.forEach { response.addHeader("Set-Cookie", it) }
        return response
    }
}
