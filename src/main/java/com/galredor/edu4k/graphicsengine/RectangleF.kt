/*
 * Mutable four-float box used for the person and hand bounding boxes.
 */
package com.galredor.edu4k.graphicsengine

data class RectangleF(
    var x1: Float,
    var y1: Float,
    var x2: Float,
    var y2: Float
)
