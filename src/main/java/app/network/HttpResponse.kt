/*
 * Holds the result of one sent HttpRequest: a status code, headers and body, or the exception that
 * stopped the exchange. The public constructors allow only one of the two, and an error response
 * has status 0. isSuccess decides whether the request counts as done; getErrorMessage describes it
 * for logging.
 */
package app.network

import telemetry.core.TrackerLogger

/**
 * Http通信のResponseを格納したクラス
 */
class HttpResponse private constructor(
        private val request: HttpRequest,
        private val statusCode : Int,
        private val headerFields: Map<String, String>?,
        private val responseBody: String?,
        private val error: Exception?) {

    constructor(networkRequest: HttpRequest, statusCode: Int, headerFields : Map<String, String>, responseBody: String?)
    : this(networkRequest, statusCode, headerFields, responseBody, null)

    constructor(networkRequest: HttpRequest, error: Exception)
    : this(networkRequest, 0, null, null, error)

    private fun handleStatusCode(): Boolean {
        val sc = statusCode
        // 2xx returns true. 400 and 413 only log a warning and then also return true, so the
        // request counts as finished and is not sent again. Any other code, for example 500 or 0,
        // returns false.
        if (sc >= 200 && sc < 300) {
            return true
        } else {
            if (sc == 400) {
                TrackerLogger.instance.warnIfDebug(tag, "bad request status received. some of event data may corrupted. do not resend.; statusCode = " + this.statusCode)
            } else if (sc == 413) {
                TrackerLogger.instance.warnIfDebug(tag, "payload too large. ignore retry.; statusCode = " + this.statusCode)
            } else {
                TrackerLogger.instance.debug(tag, "[HttpError] statusCode = " + this.statusCode + " responseMessage : " + this.responseBody)
                return false
            }
        }
        return true
    }

    fun isSuccess(): Boolean {
        // An exception always means failure, so the status code is not looked at.
        return if (error != null) {
            false
        } else {
            handleStatusCode()
        }
    }

    fun getErrorMessage(): String {
        if (error != null) {
            // With no exception, this builds a status-and-body text. Example: status 503 with body
            // "busy" gives "[HttpError] statusCode = 503, responseBody : busy".
            return error.toString()
        }

        val sb = StringBuilder(128)
        sb.append("[HttpError] statusCode = " + statusCode)
        if (responseBody != null) {
            sb.append(", responseBody : " + responseBody)
        }
        return sb.toString()
    }

    /**
     * レスポンスのBodyデータを返します。
     *
     * @return レスポンスボディ
     */
    fun getResponseBody(): String? {
        return responseBody
    }

    companion object {
        private val tag = HttpResponse::class.simpleName
    }
}
