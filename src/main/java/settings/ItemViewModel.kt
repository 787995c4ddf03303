/*
 * A ViewModel, so the retry flag outlives configuration changes such as rotation and is not lost.
 */
package settings

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

/** A screen's retry signal: true asks the screen to run its pending action again. */
class ItemViewModel : ViewModel() {
    val retryLiveData = MutableLiveData<Boolean>()
}
