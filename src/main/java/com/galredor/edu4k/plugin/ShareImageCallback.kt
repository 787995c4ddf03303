/*
 * Callback interface whose onShareComplete method receives an integer count.
 */
package com.galredor.edu4k.plugin

interface ShareImageCallback {
    fun onShareComplete(count: Int)
}
