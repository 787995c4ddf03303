/*
 * Holds image content, with optional attributes and language that default to null.
 */
package com.galredor.edu4k.keep

data class PelveniaOcr(
    val imageContent: String,
    val attributes: String? = null,
    val language: String? = null
)
