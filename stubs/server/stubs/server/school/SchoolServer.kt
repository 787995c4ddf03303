/*
 * Stand-in for the school REST API (apis.service.example/school/webi-hmac/) and the handwriting OCR
 * (apis.service.example/school/pelvenia-ocr/ and api.ocr-dev.service.example), for tests and the start
 * command. It keeps users, kids, agreements, notices, metadata, social agreements, uploads and a generic
 * resource store in memory, answers the school's error-body JSON on bad input and records every request.
 * A user is the account whose live session at the login stand-in (NidLoginServer, same JVM) is the NID_SES
 * cookie the app sends; without one, a call that needs a user is refused (401).
 */
package stubs.server.school

import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import okhttp3.MultipartReader
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.RecordedRequest
import okhttp3.mockwebserver.SocketPolicy
import okio.Buffer
import stubs.server.StubHosts
import stubs.server.login.NidLoginServer
import java.util.Base64
import java.util.concurrent.CopyOnWriteArrayList

object SchoolServer : Dispatcher() {
    val HOSTS = listOf("apis.service.example", "dev.apis.service.example", "stg.apis.service.example", "api.ocr-dev.service.example")
    private val PREFIXES = listOf("/school/webi-hmac/", "/school/pelvenia-ocr/", "/")

    class User(val id: String, var agreed: Boolean, var guardian: Boolean = true) {
        val kids = mutableListOf<JsonObject>()
    }

    class Upload(val parts: Map<String, String>, val filename: String?, val contentType: String?, val bytes: ByteArray, val cookie: String?)

    private val users = LinkedHashMap<String, User>()
    private val notices = mutableListOf<JsonObject>()
    private val resources = HashMap<String, String>()
    private val failures = HashMap<String, Pair<Int, String>>()
    private val dropped = HashSet<String>()
    private var nextKidId = 1
    /** What the server received, in order. */
    val requests = CopyOnWriteArrayList<RecordedRequest>()
    val metadata = CopyOnWriteArrayList<JsonObject>()
    val uploads = CopyOnWriteArrayList<Upload>()
    /** Social-content agreements: "kidId/courseCode" to "Y" | "N" | "None". */
    val socialAgreements = LinkedHashMap<String, String>()

    /** Registers this server for the school hosts (starts the shared listener). */
    fun start(): SchoolServer {
        HOSTS.forEach { StubHosts.register(it, this) }
        return this
    }

    @Synchronized
    fun reset() {
        users.clear(); notices.clear(); resources.clear(); failures.clear(); dropped.clear(); socialAgreements.clear()
        requests.clear(); metadata.clear(); uploads.clear()
    }

    @Synchronized
    fun addUser(id: String, agreed: Boolean): User = User(id, agreed).also { users[id] = it }

    @Synchronized
    fun user(id: String): User? = users[id]

    /** Adds a kid to [userId] in the shape of the app's KidsDataModel; returns its id. */
    @Synchronized
    fun addKid(userId: String, nickname: String, levelCode: String = "L1"): Int {
        val id = nextKidId++
        val level = JsonObject().apply {
            add("previous", null)
            add("current", JsonObject().apply { addProperty("title", "Level $levelCode"); addProperty("code", levelCode) })
            add("next", null)
        }
        users.getValue(userId).kids += JsonObject().apply {
            addProperty("isPlayedIntro", false); addProperty("id", id); addProperty("nickname", nickname)
            addProperty("gender", "F"); addProperty("birth", "2019-03-01"); addProperty("profile", "profile$id.png")
            add("level", level); addProperty("forcedChange", false); addProperty("registerDate", "2026-01-01")
        }
        return id
    }

    /** A notice in the shape of the app's PopUpNotice ("" = no version bound). */
    @Synchronized
    fun addNotice(id: Int, type: String, title: String, message: String, url: String = "", imageUrl: String = "",
                  totalYn: String = "N", forceYn: String = "N") {
        notices += JsonObject().apply {
            addProperty("id", id); addProperty("type", type); addProperty("title", title); addProperty("message", message)
            addProperty("url", url); addProperty("imageUrl", imageUrl); addProperty("totalYn", totalYn); addProperty("forceYn", forceYn)
            for (k in listOf("minAppVersion", "maxAppVersion", "minOsVersion", "maxOsVersion")) addProperty(k, "")
        }
    }

    /** The next request whose path (after the base) starts with [path] answers [status] with [errorCode]. */
    @Synchronized
    fun failNext(path: String, status: Int, errorCode: String) {
        failures[path] = status to errorCode
    }

    /** Every request whose path (after the base) starts with [path] loses its connection, until reset. */
    @Synchronized
    fun dropConnections(path: String) {
        dropped += path
    }

    override fun dispatch(request: RecordedRequest): MockResponse {
        requests += request
        val url = request.requestUrl ?: return error(400, "000", "no url")
        val rawPath = url.encodedPath
        val path = rawPath.removePrefix(PREFIXES.first { rawPath.startsWith(it) })
        synchronized(this) {
            failures.keys.firstOrNull { path.startsWith(it) }?.let { key ->
                val (status, code) = failures.remove(key)!!
                return error(status, code, if (code == "025") "device time is wrong" else "server failure")
            }
            if (dropped.any { path.startsWith(it) }) return MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AFTER_REQUEST)
            return try {
                route(request, path, url.queryParameter("os"), url)
            } catch (e: Exception) {
                error(400, "400", "bad request: ${e.message}")
            }
        }
    }

    private fun route(request: RecordedRequest, path: String, os: String?, url: okhttp3.HttpUrl): MockResponse {
        val method = request.method ?: "GET"
        val seg = path.split('/')
        if (path == "v1/recognize" && method == "POST") return ocr(request)
        if (path == "v1/school/notices" && method == "GET") {
            if (os != "aos" && os != "ios") return error(400, "100", "os must be aos or ios")
            return json(JsonArray().apply { notices.forEach { add(it) } })
        }
        if (path == "v1/school/user/metadata" && method == "POST") return saveMetadata(request)
        val user = userOf(request) ?: return error(401, "401", "login required")
        return when {
            path == "v1/agreement/check" && method == "GET" -> json(JsonParser.parseString(user.agreed.toString()))
            !user.agreed -> error(403, "403", "agreement required")
            path == "v1/school/guardians" && method == "GET" ->
                if (user.guardian) json(JsonObject().apply { addProperty("guardianId", user.id); addProperty("kidCount", user.kids.size) })
                else MockResponse().setResponseCode(204)
            path == "v1/school/kids" && method == "GET" -> json(JsonArray().apply { user.kids.forEach { add(it) } })
            seg.size == 5 && path.startsWith("v1/school/kids/clear/") && method == "GET" -> {
                if (seg[4] != user.id) return error(403, "403", "not your account")
                user.kids.clear()
                MockResponse().setResponseCode(200).setBody("{}")
            }
            seg.size == 4 && path.startsWith("v1/school/kids/") && method == "GET" ->
                kidOf(user, seg[3])?.let { json(it) } ?: error(404, "404", "no kid ${seg[3]}")
            path.startsWith("v1/school/social/collect/agree/") -> socialAgree(user, seg, method, url)
            path == "v1/school/social/statistic" && method == "POST" -> upload(user, request)
            path.startsWith("v1/") -> resource(method, path, url, request)
            else -> error(404, "404", "no such path $path")
        }
    }

    private fun userOf(request: RecordedRequest): User? {
        val cookies = request.headers.values("Cookie").flatMap { it.split(';') }
            .mapNotNull { c -> c.trim().split('=', limit = 2).takeIf { it.size == 2 }?.let { it[0] to it[1] } }.toMap()
        val id = cookies["NID_SES"]?.let { NidLoginServer.idOfSession(it) } ?: return null
        return users.getOrPut(id) { User(id, agreed = false) }
    }

    private fun kidOf(user: User, id: String): JsonObject? = user.kids.firstOrNull { it["id"].asString == id }

    private fun saveMetadata(request: RecordedRequest): MockResponse {
        val body = JsonParser.parseString(request.body.clone().readUtf8()).asJsonObject
        val fields = listOf("installKey", "deviceType", "platformVersion", "appVersion", "timezone", "languageCode")
        val missing = fields.filter { body[it]?.takeIf { e -> e.isJsonPrimitive }?.asString.isNullOrBlank() }
        if (missing.isNotEmpty()) return error(400, "110", "missing $missing")
        metadata += body
        return MockResponse().setResponseCode(200).setBody("{}")
    }

    private fun socialAgree(user: User, seg: List<String>, method: String, url: okhttp3.HttpUrl): MockResponse {
        val kid = seg.getOrNull(5)?.let { kidOf(user, it) } ?: return error(404, "404", "no kid ${seg.getOrNull(5)}")
        val kidId = kid["id"].asInt
        if (method == "GET" && seg.size == 6) {
            val course = url.queryParameter("allowCourse") ?: return error(400, "120", "allowCourse required")
            return json(JsonObject().apply {
                addProperty("kidId", kidId); addProperty("allowCourse", course)
                addProperty("agree", socialAgreements["$kidId/$course"] ?: "None")
            })
        }
        if (method == "POST" && seg.size == 7) {
            val agree = url.queryParameter("agree")
            if (agree !in listOf("Y", "N", "None")) return error(400, "121", "agree must be Y, N or None")
            socialAgreements["$kidId/${seg[6]}"] = agree!!
            return MockResponse().setResponseCode(200).setBody("{}")
        }
        return error(405, "405", "method not allowed")
    }

    private fun upload(user: User, request: RecordedRequest): MockResponse {
        val boundary = request.getHeader("Content-Type")?.substringAfter("boundary=", "")?.trim('"')
        if (boundary.isNullOrEmpty()) return error(400, "130", "multipart body required")
        val reader = MultipartReader(request.body.clone(), boundary)
        val parts = LinkedHashMap<String, String>()
        var file: ByteArray? = null
        var filename: String? = null
        var type: String? = null
        while (true) {
            val part = reader.nextPart() ?: break
            val disposition = part.headers["Content-Disposition"] ?: ""
            val name = Regex("name=\"([^\"]*)\"").find(disposition)?.groupValues?.get(1) ?: continue
            if (name == "file") {
                filename = Regex("filename=\"([^\"]*)\"").find(disposition)?.groupValues?.get(1)
                type = part.headers["Content-Type"]
                file = part.body.readByteArray()
            } else {
                parts[name] = part.body.readUtf8()
            }
        }
        if (file == null || file.isEmpty()) return error(400, "131", "file part required")
        uploads += Upload(parts, filename, type, file, request.getHeader("Cookie"))
        return json(JsonObject().apply { addProperty("uploadId", uploads.size); addProperty("size", file.size); addProperty("user", user.id) })
    }

    /** Answers from the posted image: a PNG's width and height from its header, else the byte count. */
    private fun ocr(request: RecordedRequest): MockResponse {
        val body = JsonParser.parseString(request.body.clone().readUtf8()).asJsonObject
        val content = body["imageContent"]?.takeIf { it.isJsonPrimitive }?.asString ?: return error(400, "140", "imageContent required")
        val bytes = try { Base64.getDecoder().decode(content) } catch (e: IllegalArgumentException) { return error(400, "141", "imageContent is not base64") }
        if (bytes.isEmpty()) return error(400, "142", "empty image")
        val png = bytes.size >= 24 && bytes[1] == 'P'.code.toByte() && bytes[2] == 'N'.code.toByte() && bytes[3] == 'G'.code.toByte()
        // No characters are recognised here, unlike an OCR service, which reads text from the
        // image. For a PNG, bytes 16 to 23 are read as two big-endian ints, the header's width and
        // height, so a 640 by 480 image answers "640x480". Any other image answers its byte count,
        // such as "1234 bytes".
        val text = if (png) {
            val b = Buffer().write(bytes, 16, 8)
            "${b.readInt()}x${b.readInt()}"
        } else "${bytes.size} bytes"
        return json(JsonObject().apply {
            addProperty("language", body["language"]?.takeIf { !it.isJsonNull }?.asString ?: "ko")
            addProperty("text", text); addProperty("byteCount", bytes.size)
        })
    }

    /** Unity's generic calls: a JSON document per path (query string ignored). */
    private fun resource(method: String, path: String, url: okhttp3.HttpUrl, request: RecordedRequest): MockResponse {
        val body = request.body.clone().readUtf8()
        return when (method) {
            "GET" -> resources[path]?.let { MockResponse().setResponseCode(200).setBody(it) } ?: error(404, "404", "no resource $path")
            "PUT", "POST" -> {
                val created = path !in resources
                if (body.isNotEmpty() && !path.contains("courseWork")) JsonParser.parseString(body)
                resources[path] = body.ifEmpty { "{}" }
                MockResponse().setResponseCode(if (created && method == "POST") 201 else 200).setBody(resources[path]!!)
            }
            "DELETE" -> if (resources.remove(path) != null) MockResponse().setResponseCode(204) else error(404, "404", "no resource $path")
            else -> error(405, "405", "method not allowed")
        }
    }

    private fun json(e: JsonElement) = MockResponse().setResponseCode(200)
        .setHeader("Content-Type", "application/json; charset=UTF-8").setBody(Gson().toJson(e))

    /** The school's error body: status, error, message, errorCode, errorMessage. */
    private fun error(status: Int, code: String, message: String) = MockResponse().setResponseCode(status)
        .setHeader("Content-Type", "application/json; charset=UTF-8")
        .setBody(Gson().toJson(JsonObject().apply {
            addProperty("status", status.toString()); addProperty("error", reason(status)); addProperty("message", message)
            addProperty("errorCode", code); addProperty("errorMessage", message)
        }))

    private fun reason(status: Int) = when (status) {
        400 -> "Bad Request"; 401 -> "Unauthorized"; 403 -> "Forbidden"; 404 -> "Not Found"; 405 -> "Method Not Allowed"
        else -> "Internal Server Error"
    }
}
