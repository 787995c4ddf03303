// Stand-in: androidx.databinding.DataBinderMapper (the data-binding runtime is not served).
package androidx.databinding;

import android.view.View;

/** Maps an inflated layout to its binding class; the app's mapper is app.databinding.DataBinderMapperImpl. */
public abstract class DataBinderMapper {
    /** The binding for the layout {@code layoutId} whose root is {@code view}, or null if the layout has none. */
    public abstract ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId);
}
