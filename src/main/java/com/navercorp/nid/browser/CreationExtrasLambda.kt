/*
 * Lazily supplies CreationExtras for view-model creation, preferring an optional producer over the
 * activity's defaults.
 */
package com.navercorp.nid.browser

import androidx.activity.ComponentActivity
import androidx.lifecycle.viewmodel.defaultViewModelCreationExtras
import kotlin.jvm.functions.Function0
import androidx.lifecycle.viewmodel.CreationExtras

class CreationExtrasLambda(
    private val extrasProducer: Function0<CreationExtras>?,
    private val activity: ComponentActivity,
) : Function0<CreationExtras> {
    override fun invoke(): CreationExtras {
        // A missing producer and a null result both fall through to the activity defaults.
        val creationExtras = extrasProducer?.invoke()
        if (creationExtras != null) return creationExtras
        return activity.defaultViewModelCreationExtras
    }
}
