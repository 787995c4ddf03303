/*
 * Calls SchoolApiClient against a local SchoolServer with a signed-in user and checks both the
 * callback values and what the server received. call wraps requestApi and collects its six
 * callback strings into a list, waiting through SchoolTest.await because results arrive on the
 * main looper. A result is SUCCESS or FAIL with the HTTP code, the server's error code and
 * message, and the body; a missing response or an unsupported method gives empty codes and the
 * message unknown. Uploads and OCR have their own entry points and callbacks.
 */
package app.api

import android.app.Activity
import android.widget.TextView
import com.galredor.edu4k.R
import com.galredor.edu4k.common.JuniverSchoolPref
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import java.util.Base64

@RunWith(RobolectricTestRunner::class)
class SchoolApiClientTest {
    /**
     * A new instance per test starts and resets the server, so requests and uploads from earlier
     * tests are gone.
     */
    private val server = SchoolTest.server()

    @Before
    fun signIn() {
        server.addUser("alice", agreed = true)
        SchoolTest.login("alice")
    }

    /** requestApi's six callback values: key, status, code, errorCode, errorMessage, data. */
    private fun call(method: String, path: String, body: String? = null, activity: Activity? = null): List<String> =
        SchoolTest.await { done ->
            SchoolApiClient.requestApi(activity, "key1", path, method, body, "application/json") { k, s, c, ec, em, d ->
                done(listOf(k, s, c, ec, em, d))
            }
        }

    @Test
    fun putThenGetAnswersSuccessWithTheStoredBody() {
        // On success the code is 200, the error code 0 and the message empty, and the data is the
        // body stored by the PUT.
        assertEquals(listOf("key1", "SUCCESS", "200", "0", "", """{"stage":3}"""), call("PUT", "v1/unity/progress", """{"stage":3}"""))
        // the path may carry a query string
        assertEquals(listOf("key1", "SUCCESS", "200", "0", "", """{"stage":3}"""), call("GET", "v1/unity/progress?kid=1"))
        val sent = server.requests.last()
        // The relative path is appended after /school/webi-hmac/ with its query string kept.
        assertEquals("/school/webi-hmac/v1/unity/progress?kid=1", sent.path)
        assertEquals("Edu4k Test", sent.getHeader("User-Agent"))
        assertEquals("application/json", sent.getHeader("Content-Type"))
        // The request's cookies include the language setting school-lang=ko.
        assertTrue(sent.getHeader("Cookie")!!.contains("school-lang=ko"))
    }

    @Test
    fun postAndDeleteWithAndWithoutBody() {
        assertEquals("201", call("POST", "v1/unity/answers", """{"q":1,"a":"b"}""")[2])
        assertEquals("""{"q":1,"a":"b"}""", server.requests.last().body.readUtf8())
        // A POST with no body still succeeds.
        assertEquals("SUCCESS", call("POST", "v1/unity/empty")[1])
        assertEquals("204", call("DELETE", "v1/unity/answers", """{"why":"done"}""")[2])
        // A DELETE without a body is reported as FAIL, while the same call with a body returned
        // 204.
        assertEquals("FAIL", call("DELETE", "v1/unity/answers")[1])
    }

    @Test
    fun courseWorkBodyIsPostedRaw() {
        // A JSON array body reaches the server byte for byte, spacing included.
        assertEquals("SUCCESS", call("POST", "v1/school/courseWork/7", "[1, 2, 3]")[1])
        assertEquals("[1, 2, 3]", server.requests.last().body.readUtf8())
    }

    @Test
    fun missingResourceFailsWithTheErrorBodyFields() {
        // A 404 repeats its code as the error code, carries the server's message and leaves data
        // empty.
        assertEquals(listOf("key1", "FAIL", "404", "404", "no resource v1/unity/none", ""), call("GET", "v1/unity/none"))
    }

    @Test
    fun clockErrorShowsTheTimeDialog() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        // The next call to this path gets 400 with error code 025; given an activity, the client
        // then shows the time-error dialog.
        server.failNext("v1/unity/progress", 400, "025")
        val result = call("GET", "v1/unity/progress", activity = activity)
        assertEquals(listOf("FAIL", "400", "025"), result.subList(1, 4))
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        assertEquals(activity.getString(R.string.message_time_error), dialog.findViewById<TextView>(R.id.messageTextView)!!.text.toString())
    }

    @Test
    fun unreachableServerIsATransportFailure() {
        // the developer switch points the API at dev.apis.service.example, which this machine does not serve
        JuniverSchoolPref.serverType = "dev"
        // No HTTP response at all: code and error code stay empty and the message is unknown.
        assertEquals(listOf("key1", "FAIL", "", "", "unknown", ""), call("GET", "v1/unity/progress"))
    }

    @Test
    fun unknownMethodFailsWithoutSending() {
        assertEquals(listOf("key1", "FAIL", "", "", "unknown", ""), call("PATCH", "v1/unity/progress"))
        // An unsupported method is rejected before any request is sent.
        assertTrue(server.requests.isEmpty())
    }

    @Test
    fun uploadSendsItsMultipartParts() {
        val bytes = ByteArray(300) { it.toByte() }
        // Of the trailing numbers, 3 and 5 reach the server as the kidId and stage form parts.
        val result: List<String> = SchoolTest.await { done ->
            SchoolApiClient.uploadFile("up", "SE401", "2026-12-15", "image/png", "photo.png", bytes, 9, 3, 5) { k, s, c, _, _, d ->
                done(listOf(k, s, c, d))
            }
        }
        assertEquals(listOf("up", "SUCCESS", "200"), result.subList(0, 3))
        val upload = server.uploads.single()
        // The other strings go as plain form parts, while the bytes go as the file part with its
        // name and content type.
        assertEquals(mapOf("allowCourse" to "SE401", "createDate" to "2026-12-15", "kidId" to "3", "stage" to "5"), upload.parts)
        assertEquals("photo.png", upload.filename)
        assertEquals("image/png", upload.contentType)
        assertArrayEquals(bytes, upload.bytes)
    }

    @Test
    fun ocrAnswersFromThePostedImage() {
        // a PNG signature and IHDR header of a 40 x 30 image
        val png = byteArrayOf(-119, 80, 78, 71, 13, 10, 26, 10, 0, 0, 0, 13, 73, 72, 68, 82, 0, 0, 0, 40, 0, 0, 0, 30)
        // The server decodes the image and answers with its size as text, so 40 by 30 comes back
        // as 40x30.
        val ok: Pair<Int, String> = SchoolTest.await { done ->
            SchoolApiClient.requestOcr("ko", Base64.getEncoder().encodeToString(png)) { s, b -> done(s to b) }
        }
        assertEquals(200, ok.first)
        assertTrue(ok.second, ok.second.contains("\"text\":\"40x30\""))
        val bad: Pair<Int, String> = SchoolTest.await { done -> SchoolApiClient.requestOcr("ko", "not base64!") { s, b -> done(s to b) } }
        // Input that is not valid base64 gives status 400 and an empty body.
        assertEquals(400 to "", bad)
    }
}
