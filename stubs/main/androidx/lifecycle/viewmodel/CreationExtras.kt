/*
 * Stand-in for lifecycle-viewmodel 2.5's CreationExtras: the build uses lifecycle 2.3.1 (newer AndroidX
 * resources do not pass Debian's aapt), which has none. Only the sign-in SDK's browser lambdas name it; an
 * activity of 2.3.1 has no creation extras, so its default ones are empty.
 */
package androidx.lifecycle.viewmodel

import androidx.activity.ComponentActivity

abstract class CreationExtras {
    /**
     * Unlike the library's, these extras have no get for keys.
     */
    object Empty : CreationExtras()
}

/** The activity's default extras (ComponentActivity's own member from activity 1.5 on). */
val ComponentActivity.defaultViewModelCreationExtras: CreationExtras
    get() = CreationExtras.Empty
