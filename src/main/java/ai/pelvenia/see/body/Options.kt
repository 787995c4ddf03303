package ai.pelvenia.see.body

/** Body segmentation options (the engine takes none yet). */
class Options
