/*
 * Defines integer index constants for image orientations, body joints, hand joints, body angles
 * and hand angles. kHPEJointMAX, kHPEHandJointMAX and kHPEHandAngleMAX size the matching arrays in
 * EstimationResponse, so every index must stay below its group's MAX.
 */
package com.galredor.edu4k.graphicsengine

/**
 * Values 4 to 7 are the mirrored forms of 0 to 3, in the same order: Up, Down, Left, Right.
 */
const val kHPEImageOrientationUp = 0
const val kHPEImageOrientationDown = 1
const val kHPEImageOrientationLeft = 2
const val kHPEImageOrientationRight = 3
const val kHPEImageOrientationUpMirrored = 4
const val kHPEImageOrientationDownMirrored = 5
const val kHPEImageOrientationLeftMirrored = 6
const val kHPEImageOrientationRightMirrored = 7

const val kHPEJointHead = 0
const val kHPEJointNeck = 1
const val kHPEJointRightShoulder = 2
const val kHPEJointRightElbow = 3
const val kHPEJointRightWrist = 4
const val kHPEJointLeftShoulder = 5
const val kHPEJointLeftElbow = 6
const val kHPEJointLeftWrist = 7
const val kHPEJointNose = 8
const val kHPEJointRightEye = 9
/**
 * Eyes and ears interleave: right eye 9, right ear 10, left eye 11, left ear 12. Declaration order
 * here therefore does not follow index order.
 */
const val kHPEJointLeftEye = 11
const val kHPEJointRightEar = 10
const val kHPEJointLeftEar = 12
const val kHPEJointRightHip = 13
const val kHPEJointLeftHip = 14
const val kHPEJointSpine = 15
/**
 * One past the highest joint index (15), so the body position and confidence arrays have 16 slots.
 */
const val kHPEJointMAX = 16

const val kHPEHandJointThumb1 = 0
const val kHPEHandJointThumb2 = 1
const val kHPEHandJointThumb3 = 2
const val kHPEHandJointThumb4 = 3
const val kHPEHandJointIndex1 = 4
const val kHPEHandJointIndex2 = 5
const val kHPEHandJointIndex3 = 6
const val kHPEHandJointIndex4 = 7
const val kHPEHandJointMiddle1 = 8
const val kHPEHandJointMiddle2 = 9
const val kHPEHandJointMiddle3 = 10
const val kHPEHandJointMiddle4 = 11
const val kHPEHandJointRing1 = 12
const val kHPEHandJointRing2 = 13
const val kHPEHandJointRing3 = 14
const val kHPEHandJointRing4 = 15
const val kHPEHandJointLittle1 = 16
const val kHPEHandJointLittle2 = 17
const val kHPEHandJointLittle3 = 18
const val kHPEHandJointLittle4 = 19
/**
 * Wrist comes last at 20, after four entries per finger at 0 to 19.
 */
const val kHPEHandJointWrist = 20
const val kHPEHandJointMAX = 21

const val kHPEBodyAngleNeck = 0
const val kHPEBodyAngleRightShoulder = 1
const val kHPEBodyAngleRightElbow = 2
const val kHPEBodyAngleRightWrist = 3
const val kHPEBodyAngleRightHand = 4
const val kHPEBodyAngleLeftShoulder = 5
const val kHPEBodyAngleLeftElbow = 6
const val kHPEBodyAngleLeftWrist = 7
const val kHPEBodyAngleLeftHand = 8
const val kHPEBodyAngleSpine = 9
/**
 * Set to 16 while the named angles stop at 9, so indices 10 to 15 have no constant here.
 */
const val kHPEBodyAngleMAX = 16

const val kHPEHandAngleThumb1 = 0
const val kHPEHandAngleThumb2 = 1
const val kHPEHandAngleThumb3 = 2
const val kHPEHandAngleIndex1 = 3
const val kHPEHandAngleIndex2 = 4
const val kHPEHandAngleIndex3 = 5
const val kHPEHandAngleMiddle1 = 6
const val kHPEHandAngleMiddle2 = 7
const val kHPEHandAngleMiddle3 = 8
const val kHPEHandAngleRing1 = 9
const val kHPEHandAngleRing2 = 10
const val kHPEHandAngleRing3 = 11
const val kHPEHandAngleLittle1 = 12
const val kHPEHandAngleLittle2 = 13
const val kHPEHandAngleLittle3 = 14
/**
 * Three angles per finger, 15 in all, with no wrist angle, unlike the 21 hand joints.
 */
const val kHPEHandAngleMAX = 15
