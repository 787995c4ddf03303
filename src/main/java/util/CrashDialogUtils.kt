/*
 * Stateless helpers for the crash dialog: dpToPx truncates toward zero, so 1.5 dp at density 1.0
 * gives 1 px, and saveTime writes its preference asynchronously through apply.
 */
package util

import android.content.Context
import android.util.TypedValue
import app.util.LogTagProvider

// Helpers of com.naver.nelo.sdk.android.crash.CrashReportDialog.

fun dpToPx(context: Context, dp: Float): Int =
    TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.resources.displayMetrics).toInt()

fun getTag(): String = LogTagProvider.tag

/**
 * Tablet here means not compact, as LogTagProvider judges the context.
 */
fun isTablet(context: Context): Boolean = !LogTagProvider.isCompact(context)

/** Remembers when the user last answered the crash dialog. */
fun saveTime(context: Context, timeMillis: Long) {
    context.getSharedPreferences("Nelo_prefs", Context.MODE_PRIVATE).edit()
        .putLong("crash_dialog_time", timeMillis).apply()
}
