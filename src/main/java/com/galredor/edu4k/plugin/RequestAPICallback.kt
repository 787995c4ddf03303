/*
 * Callback interface that carries a request key, result, HTTP status, error fields and JSON, all
 * as strings.
 */
package com.galredor.edu4k.plugin

interface RequestAPICallback {
    fun onComplete(requestKey: String, apiResult: String, httpStatusCode: String, errorCode: String, errorMessage: String, jsonResponseString: String)
}
