/*
 * Turns Android activity and fragment lifecycle callbacks into screen and session events for
 * Tracker. Constructing it registers for activity callbacks on the application. Each
 * FragmentActivity created while Tracker is initialized with COLLECT_SCREEN_LIFECYCLE then gets
 * this same object registered for its fragments, nested ones included. Resume and pause of
 * activities and fragments become onScreenStart and onScreenEnd calls. A count of started
 * activities marks the app entering the foreground, which starts a session, and leaving it, which
 * stops the session.
 */
package analytics.events

import android.app.Activity
import android.app.Application
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import telemetry.core.TrackerLogger

class ScreenLifecycleTracker(application: Application) : FragmentManager.FragmentLifecycleCallbacks(), Application.ActivityLifecycleCallbacks {

    /**
     * Started minus stopped activities. Going from 0 to 1 means foreground, and dropping back to 0
     * means background.
     */
    private var startedActivityCount = 0
    /**
     * Activity 라이프사이클 가로채기 목적으로 사용되는 Fragment
     * Glide 가 glide 의 request arm/disarm 관리를 목적으로 만들어낸 Fragment 이다.
     */
    private val ignoredFragmentClasses = setOf("com.bumptech.glide.manager.SupportRequestManagerFragment")

    init {
        // Activities created before this object exists never reach onActivityCreated here, so
        // their fragments are not tracked.
        application.registerActivityLifecycleCallbacks(this)
    }

    companion object {
        private val TAG = ScreenLifecycleTracker::class.simpleName

        /**
         * Ends the session under the name of the last activity to stop.
         */
        private fun logBackgroundActivity(activity: Activity) {
            val activityName = activity.javaClass.simpleName
            Tracker.stopSession(activityName)
            TrackerLogger.instance.debug(TAG, ">>>>> background")
        }
    }

    private fun runOnMainThread(runnable: Runnable) {
        // Runs inline when already on the main thread and otherwise posts to the main looper, so
        // the session stop always happens on the main thread.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            Handler(Looper.getMainLooper()).post(runnable)
        } else {
            runnable.run()
        }
    }

    override fun onFragmentPaused(fm: FragmentManager, fragment: Fragment) {
        super.onFragmentPaused(fm, fragment)
        // Matched by fully qualified class name as a string, so the ignored class need not be on
        // the classpath.
        if (ignoredFragmentClasses.contains(fragment.javaClass.name)) {
            return
        }

        if (Tracker.isInitialized() && Tracker.getLoggingOptions().contains(LoggingOption.COLLECT_SCREEN_LIFECYCLE)) {
            // The parent is the enclosing fragment when nested, else the hosting activity, and a
            // fragment with neither gets null for both fields. Example: a fragment inside a child
            // fragment reports that child fragment, not the activity.
            val parentName = fragment.parentFragment?.nLogName() ?: fragment.activity?.nLogName()
            val parentInstanceId = fragment.parentFragment?.nLogInstanceId() ?: fragment.activity?.nLogInstanceId()
            val screenInfo = ScreenInfo(
                screenName = fragment.nLogName(),
                instanceId = fragment.nLogInstanceId(),
                type = ScreenType.FRAGMENT,
                parentScreenName = parentName,
                parentInstanceId = parentInstanceId
            )
            Tracker.onScreenEnd(screenInfo)
        }
    }

    override fun onFragmentResumed(fm: FragmentManager, fragment: Fragment) {
        super.onFragmentResumed(fm, fragment)
        if (ignoredFragmentClasses.contains(fragment.javaClass.name)) {
            return
        }

        // Builds the same ScreenInfo fields as onFragmentPaused, so each start can be paired with
        // its end.
        if (Tracker.isInitialized() && Tracker.getLoggingOptions().contains(LoggingOption.COLLECT_SCREEN_LIFECYCLE)) {
            val parentName = fragment.parentFragment?.nLogName() ?: fragment.activity?.nLogName()
            val parentInstanceId = fragment.parentFragment?.nLogInstanceId() ?: fragment.activity?.nLogInstanceId()
            val screenInfo = ScreenInfo(
                screenName = fragment.nLogName(),
                instanceId = fragment.nLogInstanceId(),
                type = ScreenType.FRAGMENT,
                parentScreenName = parentName,
                parentInstanceId = parentInstanceId
            )
            Tracker.onScreenStart(screenInfo)
        }
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        // Activity 내의 FragmentLifecycle Callback 등록
        if (Tracker.isInitialized() && Tracker.getLoggingOptions().contains(LoggingOption.COLLECT_SCREEN_LIFECYCLE)) {
            if (activity is FragmentActivity) {
                // Passing true makes the callbacks cover child fragments too. Registration only
                // happens if the tracker is ready when the activity is created.
                activity.supportFragmentManager.registerFragmentLifecycleCallbacks(this, true)
            }
        }
    }

    override fun onActivityDestroyed(activity: Activity) {
        // Activity 내의 FragmentLifecycle Callback 해제
        if (Tracker.isInitialized() && Tracker.getLoggingOptions().contains(LoggingOption.COLLECT_SCREEN_LIFECYCLE)) {
            if (activity is FragmentActivity) {
                // Checks the same condition as onActivityCreated before unregistering.
                activity.supportFragmentManager.unregisterFragmentLifecycleCallbacks(this)
            }
        }
    }

    override fun onActivityPaused(activity: Activity) {
        if (Tracker.isInitialized() && Tracker.getLoggingOptions().contains(LoggingOption.COLLECT_SCREEN_LIFECYCLE)) {
            // Activity screens carry no parent name or parent id.
            val screenInfo = ScreenInfo(
                screenName = activity.nLogName(),
                instanceId = activity.nLogInstanceId(),
                type = ScreenType.ACTIVITY
            )
            Tracker.onScreenEnd(screenInfo)
        }
    }

    override fun onActivityResumed(activity: Activity) {
        if (Tracker.isInitialized() && Tracker.getLoggingOptions().contains(LoggingOption.COLLECT_SCREEN_LIFECYCLE)) {
            val screenInfo = ScreenInfo(
                screenName = activity.nLogName(),
                instanceId = activity.nLogInstanceId(),
                type = ScreenType.ACTIVITY
            )
            Tracker.onScreenStart(screenInfo)
        }
    }

    override fun onActivityStarted(activity: Activity) {
        // Example: when moving from A to B, B starts before A stops, so the count goes 1, 2, 1 and
        // no session event fires during the switch.
        startedActivityCount++
        if (startedActivityCount == 1) {
            if (Tracker.isInitialized()) {
                // bring to foreground event.
                val activityName = activity.javaClass.simpleName
                Tracker.startSession(activityName)
                TrackerLogger.instance.debug(TAG, ">>>>> foreground")
            }
        }
    }

    override fun onActivityStopped(activity: Activity) {
        startedActivityCount--
        if (startedActivityCount == 0) {
            if (Tracker.isInitialized()) {
                // bring to background event.
                runOnMainThread { logBackgroundActivity(activity) }
            }
        }
    }

    override fun onActivitySaveInstanceState(activity: Activity, bundle: Bundle) {
        // nothing
    }
}
