package vision

/**
 * Keeps the three results together; only the face result has a getter.
 */
class CombinedResult(
        private val face: ai.pelvenia.see.face.Result,
        private val body: ai.pelvenia.see.body.Result,
        private val ocr:ai.pelvenia.see.ocr.Result) {
    fun getFace():ai.pelvenia.see.face.Result{
        return face
    }
}
