/*
 * Holds the outcome of one API call, every field a reassignable string.
 */
package com.galredor.edu4k.keep

data class DefaultApiData(
    var requestKey: String,
    var appResult: String,
    var appErrorCode: String,
    var appErrorMessage: String,
    var httpStatusCode: String,
    var apiResponse: String
)
