/*
 * Groups integer kid id and round with a string signature, all mutable.
 */
package com.galredor.edu4k.keep

data class ReviewResultData(
    var kidId: Int,
    var round: Int,
    var signature: String
)
