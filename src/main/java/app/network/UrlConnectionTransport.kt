/*
 * Sends an HttpRequest as a POST over HttpURLConnection. It applies the request's timeouts and
 * headers and streams the body with a fixed length. It then reads the status, headers and body
 * text into an HttpResponse. Any exception on the way becomes an error HttpResponse instead of
 * being thrown. The finally block closes both streams and disconnects on every path.
 */
package app.network

import java.io.BufferedInputStream
import java.io.BufferedReader
import java.io.IOException
import java.io.InputStream
import java.io.InputStreamReader
import java.io.OutputStream
import java.net.HttpURLConnection
import java.nio.charset.Charset
import java.util.LinkedHashMap
import javax.net.ssl.HttpsURLConnection

class UrlConnectionTransport : Transport {

    override fun send(networkRequest: HttpRequest): HttpResponse {
        var connection: HttpURLConnection? = null
        var outputStream: OutputStream? = null
        var input: InputStream? = null
        try {
            // A null URL or, below, a null body throws NullPointerException, and the catch turns
            // it into an error response.
            val url = networkRequest.toUrl()!!
            if ("https" == url.protocol) {
                connection = url.openConnection() as HttpsURLConnection
            } else {
                connection = url.openConnection() as HttpURLConnection
            }
            connection.connectTimeout = networkRequest.connectTimeout
            connection.readTimeout = networkRequest.readTimeout
            connection.doOutput = true
            connection.requestMethod = "POST"
            for (key in networkRequest.headerFields.keys) {
                connection.setRequestProperty(key, networkRequest.headerFields[key])
            }

            val body = networkRequest.body!!
            // The exact body length must be set before outputStream is opened. That way the body
            // is sent with a Content-Length and is not buffered.
            connection.setFixedLengthStreamingMode(body.size)
            outputStream = connection.outputStream
            outputStream.write(body)
            outputStream.flush()

            // Reading responseCode finishes the request and waits for the server's reply, within
            // the read timeout.
            val statusCode = connection.responseCode
            val responseHeaders = LinkedHashMap<String, String>()
            val headerEntries = connection.headerFields
            for ((key, value) in headerEntries) {
                // The status line comes back under a null key and is skipped. Each value is a
                // List, so its toString stores a bracketed form such as "[application/json]".
                if (key != null) {
                    responseHeaders[key] = value.toString()
                }
            }

            val responseMessage: String
            // Only 200 reads the normal input stream. Every other code, including other 2xx codes,
            // reads from the error stream.
            if (statusCode == HttpURLConnection.HTTP_OK) {
                input = BufferedInputStream(connection.inputStream)
                responseMessage = readStream(input)
            } else {
                input = BufferedInputStream(connection.errorStream)
                responseMessage = readStream(input)
            }

            return HttpResponse(networkRequest, statusCode, responseHeaders, responseMessage)

        } catch (ex: Exception) {
            ex.printStackTrace()
            return HttpResponse(networkRequest, ex)

        } finally {
            try {
                outputStream?.close()
            } catch (ignored: IOException) {
            }

            try {
                input?.close()
            } catch (ignored: IOException) {
            }

            try {
                connection?.disconnect()
            } catch (ignored: Exception) {
            }

        }
    }

    /**
     * Lines are appended with their line breaks dropped, so "a\nb" becomes "ab". If reading fails
     * partway, the text read so far is returned and the failure is only printed.
     */
    private fun readStream(inputStream: InputStream): String {
        val sb = StringBuffer()
        var reader: BufferedReader? = null
        try {
            reader = BufferedReader(InputStreamReader(inputStream, Charset.forName("utf-8")))
            for (s in reader.readLines()) {
                sb.append(s)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            try {
                reader?.close()
            } catch (ignored: IOException) {
            }

        }
        return sb.toString()
    }

}
