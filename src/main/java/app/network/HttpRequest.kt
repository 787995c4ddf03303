/*
 * Holds one POST request: host, path, headers and body bytes, plus fixed timeouts. The transport
 * reads it through toUrl, headerFields and body. A caller may call compress before sending to
 * deflate a large body and mark it with a Content-Encoding header. The companion holds the UTF-8
 * charset used by the String constructor and turns event arrays into the JSON text that becomes
 * the body.
 */
package app.network

import java.net.URL
import java.nio.charset.Charset
import org.json.JSONArray
import telemetry.core.DataCompressor
import telemetry.core.TrackerLogger

/**
 * Http通信の内容を定義したクラス
 */
class HttpRequest(
        private val urlHost: String?,
        private val urlPath: String?,
        headerFields: MutableMap<String, String>?,
        body: ByteArray?) {

    /**
     * Both timeouts are in milliseconds when handed to HttpURLConnection, so they are 30 s to
     * connect and 10 s to read.
     */
    val connectTimeout = 30000
    val readTimeout = 10000
    /**
     * POSTリクエストのボディを圧縮する対象となるサイズの閾値です。
     */
    private val compressThreshold = 1024 * 4

    val headerFields : MutableMap<String, String>
    var body : ByteArray? = null // 生成後でも変更可能
        private set

    init {
        // null チェック
        if (urlHost == null) throw NullPointerException("urlHost")
        if (urlPath == null) throw NullPointerException("urlPath")

        // A caller's map is kept as is rather than copied, so adding Content-Type here, or
        // Content-Encoding in compress, also changes the caller's map.
        val headers = headerFields ?: LinkedHashMap()
        if (!headers.containsKey("Content-Type")) {
            headers.put("Content-Type", "application/json; charset=UTF-8")
        }
        this.headerFields = headers
        this.body = body
    }

    constructor(urlHost: String?, urlPath: String?, headerFields: MutableMap<String, String>, body: String?)
    : this(urlHost, urlPath, headerFields, body?.toByteArray(charset))

    /**
     * bodyを圧縮するメソッド
     * - 圧縮対象は [compressThreshold] 以上のサイズのPOSTボディです。
     */
    fun compress() {
        val d = body
        // The threshold is 4096 bytes, so a 4096-byte body is deflated and a 4095-byte body is
        // not. If deflating throws, the body and headers stay unchanged.
        if (d != null && d.size >= compressThreshold) {
            try {
                val bytes = DataCompressor.instance.deflate(d)
                TrackerLogger.instance.debug(tag, "deflated : ${d.size} -> ${bytes.size}")
                this.body = bytes
                this.headerFields.put("Content-Encoding", "deflate")
            } catch (ignored: Exception) {
            }
        }
    }

    /**
     * URLオブジェクトを生成して返す
     */
    fun toUrl(): URL? {
        try {
            // Host and path are joined with no separator added, so one of them must hold the
            // slash. A malformed result gives null instead of an exception.
            return URL(buildUrlString())
        } catch(ex: Exception) {
            return null
        }
    }

    private fun buildUrlString(): String {
        return urlHost + urlPath
    }

    override fun toString(): String {
        return "HttpRequest{" +
                "url=" + buildUrlString() +
                ", headerFields=" + headerFields +
                ", body.length=" + (if (body != null) body!!.size else 0) +
                '}'
    }

    companion object Factory {

        private val charset = Charset.forName("utf-8")
        private val tag = HttpRequest::class.simpleName

        /**
         * イベント配列をJSON文字列に変換します。
         *
         * @param events イベントパラメータデータ
         * @return JSON String
         */
        fun serializeEvents(events: JSONArray): String {
            // Any failure is rethrown unchecked, with the original exception kept as its cause.
            try {
                return events.toString()
            } catch (e: Exception) {
                throw RuntimeException("failed to make content of event request", e)
            }
        }
    }
}
