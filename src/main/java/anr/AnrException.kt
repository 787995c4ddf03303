package anr

/**
 * Application not responding 예외
 */
class AnrException(
    message: String,
    private val thread: Thread
) : RuntimeException(message) {
    init {
        // Uses the watched thread's stack, so the report shows where that thread was blocked.
        this.stackTrace = this.thread.stackTrace
    }

    companion object {

        /**for serialize */
        private const val serialVersionUID = 1L
    }
}
