/*
 * Exposes the activity's ViewModelStore as a no-argument function, read afresh on each invoke
 * rather than captured at construction.
 */
package com.navercorp.nid.browser

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelStore
import kotlin.jvm.functions.Function0

class ViewModelStoreLambda(
    private val activity: ComponentActivity,
) : Function0<ViewModelStore> {
    override fun invoke(): ViewModelStore {
        return activity.viewModelStore
    }
}
