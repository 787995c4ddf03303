package vision

/**
 * Keeps the three results together, under the names the caller (UnityInterfaceActivity) uses.
 */
class CombinedResult(
        val faceResult: ai.pelvenia.see.face.Result,
        val poseResult: ai.pelvenia.see.body.Result,
        val ocrResult: ai.pelvenia.see.ocr.Result)
