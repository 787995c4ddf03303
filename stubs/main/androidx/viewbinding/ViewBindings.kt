// Stand-in: androidx.viewbinding.ViewBindings (the view-binding runtime is not served); only
// findChildViewById, which the binding classes in app.databinding call.
package androidx.viewbinding

import android.view.View
import android.view.ViewGroup
import androidx.annotation.IdRes

object ViewBindings {
    /**
     * Looks for [id] under each direct child of [rootView], never on the root itself, as the
     * library does: the first match wins, null if no child holds it.
     */
    @JvmStatic
    fun <T : View> findChildViewById(rootView: View, @IdRes id: Int): T? {
        if (rootView !is ViewGroup) return null
        for (i in 0 until rootView.childCount) {
            val view = rootView.getChildAt(i).findViewById<T>(id)
            if (view != null) return view
        }
        return null
    }
}
