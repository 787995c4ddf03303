/*
 * Holds one detected face and compares two faces by the dot product of their feature vectors
 * against a threshold.
 */
package ai.pelvenia.see

import android.graphics.Rect

/**
 * Entity class for face
 */
class Face(
    val boundingBox: Rect,
    val contour: Contour,
    val mojo: ByteArray,
    val feature: FloatArray,
    val eulerAngle: EulerAngle,
    val trackingID: Int,
    val mask: Boolean,
    val spoof: Boolean
) {
    companion object {
        // API
        @JvmStatic
        fun isSame(face1: Face, face2: Face, threshold: Float = 0.365f): Boolean {
            // Strict comparison: a score exactly equal to the threshold (default 0.365) counts as
            // not the same.
            return getCosineSimilarity(face1, face2) > threshold
        }

        // Sum of the element-wise products of both feature vectors
        @JvmStatic
        fun getCosineSimilarity(face1: Face, face2: Face): Float {
            // zip stops at the shorter array, so unequal lengths are compared only over the common
            // prefix, and an empty feature gives 0.
            return face1.feature.zip(face2.feature) {items, other -> items * other}.sum()
        }
    }
}
