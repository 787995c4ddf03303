package ai.pelvenia.see

/**
 * Estimation Output
 *
 * Represents the output of measuring class of Pelvenia See
 * The ...InMilli values are in milliseconds
 */
class MeasureResult(
    val alignerInMilli: Float = 0f,
    val detectorInMilli: Float = 0f,
    val estimatorInMilli: Float = 0f,
    val landmarkerInMilli: Float = 0f,
    val maskDetectorInMilli: Float = 0f,
    val recognizerInMilli: Float = 0f,
    val smootherDetectorInMilli: Float = 0f,
    val smootherLandmarkerInMilli: Float = 0f,
    val spoofingDetectorInMilli: Float = 0f,
    val trackerInMilli: Float = 0f,
    val totalFps: Float = 0f ){
}
