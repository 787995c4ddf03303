/*
 * Holds one face-detection request's settings; its defaults are the same values OptionsBuilder
 * starts from.
 */
package ai.pelvenia.see.face

/**
 * Face detection options; build them with OptionsBuilder. informationToObtain combines the flags below
 * with `or`: only what is asked for is filled in each Face.
 */
class Options(
    /** Faces whose detection confidence (0..1) is below this are dropped. */
    val boundingBoxThreshold: Float = 0.5f,
    val informationToObtain: Int = 0,
    /** Images whose longer side is above this many pixels are scaled down to it before detection. */
    val resizeThreshold: Int = 0,
    /** Faces smaller than this fraction of the image's shorter side are dropped. */
    val minimumBoundingBoxSize: Float = 0f
) {
    /**
     * Each flag is its own bit, so they combine without overlap: TRACKING_IDS or EULER_ANGLES is
     * 9, and 9 and MASKS is 0.
     */
    companion object {
        const val TRACKING_IDS = 1
        const val CONTOURS = 2
        const val MASKS = 4
        const val EULER_ANGLES = 8
    }
}
