/*
 * Holds one frame's bitmap and metadata, passed unchanged into the native estimate call.
 */
package com.galredor.edu4k.graphicsengine

import android.graphics.Bitmap

class EstimationRequest {
    var bitmap: Bitmap? = null
    var orientation = 0
    var frameNumber = 0
    var presentationTimestamp: Long = 0
    var renderTick = 0.0
}
