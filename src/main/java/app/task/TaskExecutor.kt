package app.task

import app.util.LogTagProvider
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.TimeUnit

/**
 * The crash/log SDK's one worker thread: every job (setup, sending, session refresh) runs on it in the
 * order it was queued. A job's failure is logged and does not stop the thread.
 */
object TaskExecutor {

    @Volatile
    private var executor: ScheduledExecutorService? = null

    @Synchronized
    fun init() {
        if (executor == null) {
            executor = Executors.newSingleThreadScheduledExecutor { r -> Thread(r, "NeloLog-worker").apply { isDaemon = true } }
        }
    }

    fun execute(task: Runnable) {
        schedule(0L, task)
    }

    /** Runs [task] after [delayMillis]; before init the thread is made on first use. */
    fun schedule(delayMillis: Long, task: Runnable) {
        if (executor == null) init()
        executor!!.schedule({
            try {
                task.run()
            } catch (t: Throwable) {
                LogTagProvider.internalLogger().warn("TaskExecutor job error", t)
            }
        }, delayMillis, TimeUnit.MILLISECONDS)
    }
}
