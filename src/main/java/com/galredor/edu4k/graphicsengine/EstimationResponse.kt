/*
 * Holds the pose results for one frame: a body pose plus left and right hand poses, each stored in
 * preallocated fixed-length arrays indexed by the joint and angle constants in Types.kt.
 * HumanPoseEngine.estimate creates one per call and passes it to the native estimator, so any
 * field that is never written keeps its default here.
 */
package com.galredor.edu4k.graphicsengine

class EstimationResponse {
    /**
     * Stays -1 when estimate skips the native call because no engine is live.
     */
    var responseCode = -1
    var numPeople = 0
    var isAbnormalPose = false

    // Body Pose
    val confidences: FloatArray = FloatArray(kHPEJointMAX)
    val positions2D: Array<Vector2F> = Array(kHPEJointMAX) { Vector2F(0f, 0f) }
    val denormalizedPositions2D: Array<Vector2F> = Array(kHPEJointMAX) { Vector2F(0f, 0f) }
    val positions3D: Array<Vector3F> = Array(kHPEJointMAX) { Vector3F(0f, 0f, 0f) }
    val smoothedPositions3D: Array<Vector3F> = Array(kHPEJointMAX) { Vector3F(0f, 0f, 0f) }
    /**
     * Sized by kHPEJointMAX (16), which equals kHPEBodyAngleMAX, so every body angle index from 0
     * to 15 fits.
     */
    val rotations: Array<QuaternionF> = Array(kHPEJointMAX) { QuaternionF(0f, 0f, 0f, 0f) }
    var threshold = 0f
    var personBoundingBox = RectangleF(0f, 0f, 0f, 0f)

    // Left Hand Pose
    var leftHandValid = false
    var leftHandBoundingBox = RectangleF(0f, 0f, 0f, 0f)
    val leftHandConfidences: FloatArray = FloatArray(kHPEHandJointMAX)
    val leftHandPositions2D: Array<Vector2F> = Array(kHPEHandJointMAX) { Vector2F(0f, 0f) }
    val leftHandDenormalizedPositions2D: Array<Vector2F> = Array(kHPEHandJointMAX) { Vector2F(0f, 0f) }
    val leftHandPositions3D: Array<Vector3F> = Array(kHPEHandJointMAX) { Vector3F(0f, 0f, 0f) }
    val leftHandSmoothedPositions3D: Array<Vector3F> = Array(kHPEHandJointMAX) { Vector3F(0f, 0f, 0f) }
    /**
     * Hand rotations have kHPEHandAngleMAX (15) entries, fewer than the 21 hand joints, so index
     * them with kHPEHandAngle constants, not kHPEHandJoint ones.
     */
    val leftHandRotations: Array<QuaternionF> = Array(kHPEHandAngleMAX) { QuaternionF(0f, 0f, 0f, 0f) }

    // Right Hand Pose
    var rightHandValid = false
    var rightHandBoundingBox = RectangleF(0f, 0f, 0f, 0f)
    val rightHandConfidences: FloatArray = FloatArray(kHPEHandJointMAX)
    val rightHandPositions2D: Array<Vector2F> = Array(kHPEHandJointMAX) { Vector2F(0f, 0f) }
    val rightHandDenormalizedPositions2D: Array<Vector2F> = Array(kHPEHandJointMAX) { Vector2F(0f, 0f) }
    val rightHandPositions3D: Array<Vector3F> = Array(kHPEHandJointMAX) { Vector3F(0f, 0f, 0f) }
    val rightHandSmoothedPositions3D: Array<Vector3F> = Array(kHPEHandJointMAX) { Vector3F(0f, 0f, 0f) }
    val rightHandRotations: Array<QuaternionF> = Array(kHPEHandAngleMAX) { QuaternionF(0f, 0f, 0f, 0f) }
}
