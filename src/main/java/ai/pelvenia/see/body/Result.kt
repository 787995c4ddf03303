package ai.pelvenia.see.body

/** Body segmentation: one byte per pixel, row by row, 0 for background and 255 for the body. */
class Result(val mask: ByteArray)
