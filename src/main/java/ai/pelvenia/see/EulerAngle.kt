package ai.pelvenia.see

/**
 * Head rotation of a face in degrees, filled by the engine when face.Options.EULER_ANGLES is asked for
 * (all zero otherwise). Gson sends it to Unity as {"yaw":..,"pitch":..,"roll":..}.
 */
class EulerAngle(
    val yaw: Float = 0f,
    val pitch: Float = 0f,
    val roll: Float = 0f
)
