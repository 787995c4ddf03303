package anr

import crash.CrashLog

/**
 * The type Delegating anr listener.
 * anr 을 발생시킨 경우 AnrReporter 에게 전달한다.
 */
internal class DelegatingAnrListener : AnrWatchdog.AnrListener {

    /**
     * anr 을 발생시킨 경우, AnrReporter#raiseAnr 를 호출해 리포트한다.
     * @param error AnrException
     */
    override fun onAnrRaised(error: AnrException) {
        // Every callback here forwards to the shared AnrReporter.instance. This class keeps no
        // state of its own, so any watchdog can use the same instance.
        AnrReporter.instance.raiseAnr(error)
    }

    /**
     * 임시 저장되었던 의심 anr 를 AnrReporter#reportSuspiciousAnr 를 호출해 리포트한다.
     * @param suspiciousAnr CrashLog
     */
    override fun onSuspiciousAnr(suspiciousAnr: CrashLog) {
        AnrReporter.instance.reportSuspiciousAnr(suspiciousAnr)
    }

    /**
     * 의심 anr 를 임시 저장한다.
     * @param error AnrException 의심 ANR 예외
     */
    override fun onAnrSaved(error: AnrException) {
        AnrReporter.instance.saveAnr(error)
    }
}
