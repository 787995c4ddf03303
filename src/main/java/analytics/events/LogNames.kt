/*
 * Gives activities and fragments a screen name from their class's simple name and an instance id
 * from hashCode.
 */
package analytics.events

import android.app.Activity
import androidx.fragment.app.Fragment

fun Activity.nLogInstanceId(): Int {
    return hashCode()
}

fun Fragment.nLogInstanceId(): Int {
    return hashCode()
}

fun Activity.nLogName(): String {
    return this.javaClass.simpleName
}

fun Fragment.nLogName(): String {
    return this.javaClass.simpleName
}
