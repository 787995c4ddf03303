/*
 * Callback carrying two strings, header and tk, in one onComplete call.
 */
package com.galredor.edu4k.plugin

interface ApiHeaderCallback {
    fun onComplete(header: String, tk: String)
}
