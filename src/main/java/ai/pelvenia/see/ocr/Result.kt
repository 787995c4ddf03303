package ai.pelvenia.see.ocr

import ai.pelvenia.see.Document

/** The document found in one image (its four corners). */
class Result(val document: Document)
