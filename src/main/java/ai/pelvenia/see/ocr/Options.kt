package ai.pelvenia.see.ocr

/** Document detection options (the engine takes none yet). */
class Options
