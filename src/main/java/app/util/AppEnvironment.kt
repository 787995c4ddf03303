package app.util

import android.app.ActivityManager
import android.app.Application
import android.content.Context
import android.content.pm.ApplicationInfo
import android.os.Build
import android.os.Process
import app.core.Logger

/** Facts about the running process that the crash/log SDK checks. */
object AppEnvironment {

    /** The main process is the one named after the package (the crash dialog may run elsewhere). */
    fun isMainProcess(context: Context): Boolean = processName(context) == context.packageName

    fun processName(context: Context): String? =
        if (Build.VERSION.SDK_INT >= 28) Application.getProcessName()
        else (context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager).runningAppProcesses
            ?.firstOrNull { it.pid == Process.myPid() }?.processName

    /** Through the context the logger was built with; a logger without one (not built) says no. */
    fun isMainProcess(logger: Logger): Boolean = logger.context?.let { isMainProcess(it) } ?: false

    fun isDebuggable(context: Context): Boolean =
        context.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE != 0
}
