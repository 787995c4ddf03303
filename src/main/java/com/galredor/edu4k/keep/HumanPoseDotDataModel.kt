package com.galredor.edu4k.keep

import com.galredor.edu4k.graphicsengine.Vector2F

/**
 * All properties are vals, so a pose result cannot be reassigned later. A joint that was not found
 * is a null entry, so each index stays matched to its keypoint.
 */
data class HumanPoseDotDataModel (val isAbnormalPose: Boolean, val threshold: Float, val bodyPoints: List<Vector2F?>)
