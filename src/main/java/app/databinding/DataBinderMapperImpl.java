/*
 * Maps a layout id and its inflated root to a binding; only two layouts are known and any other id
 * gives null.
 */
package app.databinding;

import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.galredor.edu4k.R;

/**
 * The app's layout-to-binding mapper (what the data-binding compiler generates): picks the Impl for
 * a data-binding layout by the tag on its root, one Impl per configuration variant of the layout.
 */
public class DataBinderMapperImpl extends DataBinderMapper {
    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
        if (layoutId != R.layout.activity_webview && layoutId != R.layout.activity_kids_info_webview) {
            return null;
        }
        // The tag names the layout's resource folder, so the sw600dp variant of activity_webview
        // gets its own Impl while kids_info has one variant.
        Object tag = view.getTag();
        if (tag == null) {
            throw new RuntimeException("view must have a tag");
        }
        if ("layout/activity_webview_0".equals(tag)) {
            return new ActivityWebviewBindingImpl(component, view);
        }
        if ("layout-sw600dp/activity_webview_0".equals(tag)) {
            return new ActivityWebviewAltBindingImpl(component, view);
        }
        if ("layout/activity_kids_info_webview_0".equals(tag)) {
            return new KidsInfoWebviewBindingImpl(component, view);
        }
        // A known layout whose tag matches none of the three, such as one from another resource
        // folder, ends here.
        throw new IllegalArgumentException("The tag for " + view.getResources().getResourceEntryName(layoutId)
                + " is invalid. Received: " + tag);
    }
}
