/*
 * Wraps four corner points, stored clockwise from the top-left, and names each corner by its array
 * index.
 */
package ai.pelvenia.see

import android.graphics.Point

/**
 * Entity class for document
 */
class Document(
        val clockwise_points: Array<Point> = arrayOf(Point(), Point(), Point(), Point())
) {
    val leftTop: Point
        get() = this.clockwise_points[0]
    val rightTop: Point
        get() = this.clockwise_points[1]
    val rightBottom: Point
        get() = this.clockwise_points[2]
    val leftBottom: Point
        get() = this.clockwise_points[3]
    /**
     * Builds a new array on each read, in the order of indices 0, 3, 2, 1 of clockwise_points.
     */
    val counter_clockwise_points: Array<Point>
        get() = arrayOf(leftTop, leftBottom, rightBottom, rightTop)
}
