package com.galredor.edu4k.keep

import com.galredor.edu4k.graphicsengine.Vector2F

/**
 * All properties are vals, so a pose result cannot be reassigned later.
 */
data class HumanPoseDotDataModel (val isAbnormalPose: Boolean, val threshold: Float, val bodyPoints: List<Vector2F>)
