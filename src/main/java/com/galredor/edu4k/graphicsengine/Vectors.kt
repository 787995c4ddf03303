/*
 * Mutable float 2D and 3D vectors and a quaternion as data classes, whose generated equals,
 * hashCode and toString use every component.
 */
package com.galredor.edu4k.graphicsengine

/*
 * Value holders that nativeEstimate writes in place: the JVM field names (x, y, z, w) are part of the
 * native contract, so they stay mutable with exactly these names.
 */

data class Vector2F(var x: Float, var y: Float)

data class Vector3F(var x: Float, var y: Float, var z: Float)

data class QuaternionF(var x: Float, var y: Float, var z: Float, var w: Float)
