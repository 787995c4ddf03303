package anr

import android.annotation.SuppressLint
import android.app.ActivityManager
import android.app.ApplicationExitInfo
import android.content.Context
import android.os.Build
import android.os.Debug
import androidx.annotation.VisibleForTesting
import crash.CrashLog
import logging.InternalLogger
import logging.logError
import logging.logInfo
import logging.logWarning
import storage.SuspiciousAnrStore
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicLong

/**
 * The Anr watchdog.
 * UI thread 가 timeout 동안 응답하지 않는 경우 ANR 을 발생시키는 Thread 이다.
 */
@SuppressLint("ApplySharedPref")
@Suppress("DEPRECATION")
class AnrWatchdog @VisibleForTesting constructor(
    private val timeoutIntervalMillis: Long,
    private val reportInDebug: Boolean,
    private val anrListener: AnrListener,
    private val innerLogger: InternalLogger,
    private val uiHandler: UiHandler,
    private val context: Context
) : Thread() {
    /**
     * Grows by the interval on every loop, and only resetRunnable on the UI thread sets it back to
     * 0. A nonzero value after sleeping means the UI thread did not run the reset within one
     * interval.
     */
    private val tick = AtomicLong(0)
    /**
     * Stays true until the UI thread runs resetRunnable, so one stall raises at most once.
     */
    private val reported = AtomicBoolean(false)
    /**
     * Starts at 1 so the first healthy tick does not log "App recovered". A stalled loop sets it
     * to 0, and the next healthy tick brings it back to 1.
     */
    private var recoveryCounter = 1
    private var anrDialogShowing = false

    /**
     * Runs on the UI thread. Running at all proves the UI thread is responsive.
     */
    private val resetRunnable = Runnable {
        tick.set(0)
        reported.set(false)
    }

    /** UI thread 에 post 한 reset 이 수행되지 않아 tick 이 초기화되지 않으면 ANR로 판단한다.
     * @param timeoutIntervalMillis ANR 처리 범위
     * @param reportInDebug 디버깅 중에도 ANR 리포트
     * @param listener an anr listener
     * @param internalLogger 내부 로거
     * @param context application context
     */
    constructor(
        timeoutIntervalMillis: Long,
        reportInDebug: Boolean,
        listener: AnrListener,
        internalLogger: InternalLogger,
        context: Context
    ) : this(
        timeoutIntervalMillis,
        reportInDebug,
        listener,
        internalLogger,
        LooperUiHandler(),
        context
    )


    /**
     * Check last exit info.
     */
    fun checkLastExitInfo() {
        // Catches everything so a failure here cannot stop the watchdog before monitoring begins.
        try {
            // API level 30 (Build.VERSION_CODES#R) 이상에서만 동작
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                val activityManager =
                    this.context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
                // 현재 app 의 종료 내역을 가져온다. (pid = 0, maxNum = 0 : 제한 없음)
                val exitInfoList = activityManager.getHistoricalProcessExitReasons(null, 0, 0)

                if (exitInfoList != null && exitInfoList.isNotEmpty()) {
                    // 이전 체크 작업의 시간을 읽는다.
                    val prevDetectTime =
                        this.context.getSharedPreferences("Nelo_prefs", Context.MODE_PRIVATE)
                            .getLong("prev_detect_time_key", 0L)

                    // 이전 체크 이후의 앱 종료 내역
                    val cachedExitInfoList = ArrayList<ApplicationExitInfo>()

                    // API level 30 (Build.VERSION_CODES#R) 이상에서 ApplicationExitInfo 가 생성되었기 때문에 다음에 접근이 가능
                    exitInfoList.takeWhile {
                        val exitInfoTimestamp = it.timestamp

                        if (exitInfoTimestamp > prevDetectTime) {
                            // 새로 생긴 exitInfo 를 cached exitInfo 에 추가
                            cachedExitInfoList.add(it)

                            this.innerLogger.logInfo(
                                "Exit pid: " + it.pid + ", processName: " + it.processName + ", time: " + it.timestamp + ", reason: " + it.reason + ", description: " + it.description
                            )

                            // takeWhile 조건
                            true
                        } else {
                            // prevDetectTime ~ 현재 까지의 cached exitInfo 생성 완료
                            // takeWhile 조건
                            false
                        }
                    }

                    // 체크한 종료 내역 중 최신의 timeStamp 를 저장
                    if (cachedExitInfoList.isNotEmpty()) {
                        // commit writes synchronously, so these exits are marked as seen before
                        // any matching. They are then never rechecked on a later start.
                        this.context.getSharedPreferences("Nelo_prefs", Context.MODE_PRIVATE)
                            .edit()
                            .putLong(
                                "prev_detect_time_key",
                                cachedExitInfoList[0].timestamp
                            )
                            .commit()
                    }

                    // prevDetectTime 이후 App 종료 내역 중 ANR 으로 확인되는 종료 내역과
                    // 저장된 suspicious ANR 에 전달했던 CrashLog 의 정보(timestamp, pid)가 일치하면
                    // suspicious ANR 를 보고 해준다.
                    val savedSuspiciousAnrs = SuspiciousAnrStore.getAll()
                    // The saved timestamp has already moved forward, so these exits are skipped
                    // next time even though nothing was matched.
                    if (savedSuspiciousAnrs == null) {
                        this.innerLogger.logInfo("no saved suspiciousAnr, no need to check LastExitInfo")
                        return
                    }

                    if (this.innerLogger.isDebugEnabled) {
                        for (entry in savedSuspiciousAnrs.entries) {
                            this.innerLogger.logInfo("suspiciousAnr Info: $entry")
                        }
                    }

                    for (cachedExit in cachedExitInfoList) {
                        val processName = cachedExit.processName
                        val cachedSuspiciousAnrInfo = savedSuspiciousAnrs[processName]
                        val cachedCrashLog = cachedSuspiciousAnrInfo?.getLog()

                        // 저장된 log 가 있고, reason 이 ANR 이며, ANR 발생시간이 suspiciousAnr 로 판단한 시점부터 10분(600sec) 이내이고, pid 가 일치하면 보고한다.
                        if (cachedCrashLog != null && cachedExit.reason == ApplicationExitInfo.REASON_ANR && cachedExit.timestamp >= cachedCrashLog.timestamp && cachedExit.timestamp < cachedCrashLog.timestamp + 10 * 60 * 1000 && cachedExit.pid == cachedSuspiciousAnrInfo?.getPid()
                        ) {
                            this.innerLogger.logInfo("Last exit info matches saved suspicious anr!")
                            this.anrListener.onSuspiciousAnr(cachedCrashLog)
                            // Removed after reporting so the same suspicious entry is never
                            // reported twice.
                            SuspiciousAnrStore.removeByProcess(null, processName)
                        }
                    }
                }
            }
        } catch (throwable: Throwable) {
            this.innerLogger.logError("checkLastExitInfo error", throwable)
        }
    }

    /**
     * 실제 dialog 를 표시여부를 판단. anr 이 발생한 경우 ProcessErrorStateInfo.condition == 2
     * @return 현재 표시되는 Dialog 여부
     */
    fun isAnrDialogShowing(): Boolean {
        // With no ActivityManager the method returns true, so the loop treats a stall as
        // confirmed.
        val activityManager =
            this.context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager?
                ?: // If we can't get the activity manager, return true.
                return true

        var processesInErrorState: List<ActivityManager.ProcessErrorStateInfo>? = null

        try {
            // A failure here is logged and treated as no dialog showing.
            processesInErrorState = activityManager.processesInErrorState
        } catch (throwable: Throwable) {
            this.innerLogger.logWarning("Error getting ActivityManager#getProcessesInErrorState.", throwable)
        }

        if (null != processesInErrorState) {
            for (process in processesInErrorState) {
                if (process.condition == ActivityManager.ProcessErrorStateInfo.NOT_RESPONDING) {
                    return true
                }
            }
        }

        return false
    }

    /**
     * Remove current process suspicious anr.
     */
    fun removeCurrentProcessSuspiciousAnr() {
        this.innerLogger.logInfo("removeCurrentProcessSuspiciousAnr")

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            // Removal is limited to API 30+, the same range in which checkLastExitInfo matches
            // saved entries.
            SuspiciousAnrStore.removeByProcess(null)
        }
    }

    override fun run() {
        try {
            this.name = "|ANR-WatchDog|"

            var interval = timeoutIntervalMillis

            // Runs on the watchdog thread before the loop, keeping exit-info work off the UI
            // thread.
            checkLastExitInfo()

            while (!this.isInterrupted) {
                // Posts only when no reset is pending. While the UI thread stays blocked, tick
                // keeps growing; with a 5000 ms interval it reads 5000, then 10000, with one post.
                val needPost = tick.get() == 0L

                tick.addAndGet(interval)

                if (needPost) {
                    this.uiHandler.post(resetRunnable)
                }

                try {
                    sleep(interval)
                } catch (e: InterruptedException) {
                    // Restores the interrupt flag and ends the thread.
                    currentThread().interrupt()
                    this.innerLogger.logWarning("ANR detection interrupted: ${e.message}")
                    return
                }

                if (tick.get() == 0L) {
                    // Rechecks the dialog on the first healthy tick after a stall, or while a
                    // dialog is flagged, so the flag clears once the dialog is gone.
                    if (++this.recoveryCounter == 1 || anrDialogShowing) {
                        anrDialogShowing = this.isAnrDialogShowing()

                        if (this.recoveryCounter == 1) {
                            this.innerLogger.logInfo("App recovered")
                        }

                        this.innerLogger.logInfo("anr dialog showing = $anrDialogShowing")
                    }

                    continue
                }

                if (!reported.get()) {
                    // debugger 가 붙지 않은 경우에만, 또는 debugger 가 붙더라도 report 하기로 한 경우에만 보고한다.
                    if (reportInDebug || (!Debug.isDebuggerConnected() && !Debug.waitingForDebugger())) {
                        // Anr detected.

                        // dialog 가 표시되기 전이면 의심 anr 를 먼저 저장해두고,
                        // 다음 실행 시 종료 내역과 비교해 보고한다.

                        if (!anrDialogShowing) {
                            this.innerLogger.logInfo("saving suspicious anr")
                            val ex = AnrException(
                                "Application Not Responding",
                                this.uiHandler.getThread()
                            )
                            this.anrListener.onAnrSaved(ex)
                        }

                        this.innerLogger.logInfo("checking processesInErrorState")

                        // 현재 뜬 다이얼로그가 ANR 다이얼로그인지 여부를 확인하고, 그게 맞다면 리포팅을 한다.
                        val showing = this.isAnrDialogShowing()

                        // Raises only when the dialog has just appeared. compareAndSet keeps this
                        // to one raise per stall.
                        if (showing && !anrDialogShowing && this.reported.compareAndSet(
                                false,
                                true
                            )
                        ) {
                            this.innerLogger.logInfo("ANR detection confirmed, Raising ANR")

                            // if anr is confirmed, remove saved suspicious anr.
                            removeCurrentProcessSuspiciousAnr()

                            val ex = AnrException(
                                "Application Not Responding",
                                this.uiHandler.getThread()
                            )
                            this.anrListener.onAnrRaised(ex)

                            interval = timeoutIntervalMillis
                            // Later stalled loops skip the save and the raise, and healthy ticks
                            // keep rechecking until the dialog closes.
                            anrDialogShowing = true
                        } else {
                            this.innerLogger.logInfo("isAnrDialogShowing = $showing, anrDialogShowedLastTime = $anrDialogShowing, reported = $reported")

                            // Clearing this lets a later dialog raise again.
                            if (!showing) {
                                anrDialogShowing = false
                            }
                        }
                    } else {
                        this.innerLogger.logInfo(
                            "ANR detection, An ANR was detected but ignored because the debugger is connected."
                        )
                        // Marks the stall as handled so it is logged once. The continue skips the
                        // counter reset, so no "App recovered" follows.
                        this.reported.set(true)
                        continue
                    }
                }

                // The next healthy tick raises this to 1, which logs the recovery.
                this.recoveryCounter = 0
            }
        } catch (e: Throwable) {
            // Any error ends the thread; it is only logged.
            this.innerLogger.logWarning("ANR detection error", e)
        }
    }

    /**
     * The interface Anr listener.
     */
    interface AnrListener {
        /**
         * anr 을 발생시킨 경우
         * @param error AnrException
         */
        fun onAnrRaised(error: AnrException)

        /**
         * 임시 저장된 의심 anr 를 보고하는 경우
         * @param suspiciousAnr 의심 anr (platform 에 의해 exit info 가 남은경우에 리포트한다.)
         */
        fun onSuspiciousAnr(suspiciousAnr: CrashLog)

        /**
         * 의심 anr 를 임시 저장한다. (다음 wake 시점에 리포트시 에러 로그에 대한 정보와 pid 를 같이 저장한다.)
         * @param error AnrException 의심 ANR 예외
         */
        fun onAnrSaved(error: AnrException)
    }
}
