/*
 * Keeps mutable copies of the four settings and copies them into a new immutable Options on each
 * build, so one builder can make several Options and later setter calls do not change earlier
 * results.
 */
package ai.pelvenia.see.face

/** Builds face Options; each setter returns the builder. */
class OptionsBuilder {
    private var boundingBoxThreshold = 0.5f
    private var informationToObtain = 0
    private var resizeThreshold = 0
    private var minimumBoundingBoxSize = 0f

    fun setBoundingBoxThreshold(value: Float) = apply { boundingBoxThreshold = value }

    fun setInformationToObtain(value: Int) = apply { informationToObtain = value }

    fun setResizeThreshold(value: Int) = apply { resizeThreshold = value }

    fun setMinimumBoundingBoxSize(value: Float) = apply { minimumBoundingBoxSize = value }

    fun build(): Options = Options(boundingBoxThreshold, informationToObtain, resizeThreshold, minimumBoundingBoxSize)
}
