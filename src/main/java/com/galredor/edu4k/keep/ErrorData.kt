/*
 * Holds error details; every field defaults to an empty string, never null.
 */
package com.galredor.edu4k.keep

data class ErrorData(
    var status: String = "",
    var error: String = "",
    var message: String = "",
    var errorCode: String = "",
    var errorMessage: String = ""
)
