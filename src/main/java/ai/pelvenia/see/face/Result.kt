package ai.pelvenia.see.face

import ai.pelvenia.see.Face

/** The faces found in one image; empty when none. */
class Result(val faces: Array<Face>)
