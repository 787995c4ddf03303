package anr

/**
 * Represents a post which can be submitted to UI thread.
 */
interface UiHandler {
    /**
     * 특정 runnable 을 submit 한다.
     * @param runnable Runnable
     */
    fun post(runnable: Runnable)

    /**
     * The Thread.
     * @return runnable 이 수행되는 UI thread
     */
    fun getThread(): Thread
}
