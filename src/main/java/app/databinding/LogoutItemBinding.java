/*
 * Inflates the parent_setting_recycler_item_logout layout and keeps a reference to its one text
 * view. inflate passes the root to bind, which stores whatever the lookup finds.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import com.galredor.edu4k.R;

public final class LogoutItemBinding {
    @NonNull
    private final ConstraintLayout rootView;

    /**
     * May be null when the layout lacks this view; callers must check before use.
     */
    @Nullable
    public final AppCompatTextView textView;

    private LogoutItemBinding(@NonNull ConstraintLayout rootView,
            @Nullable AppCompatTextView textView) {
        this.rootView = rootView;
        this.textView = textView;
    }

    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static LogoutItemBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // false keeps the returned view the item's own root for bind; a true attachToParent needs
        // a non-null parent.
        View root = inflater.inflate(R.layout.parent_setting_recycler_item_logout, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static LogoutItemBinding bind(@NonNull View rootView) {
        // The text view is optional in this layout.
        AppCompatTextView textView = (AppCompatTextView) ViewBindings.findChildViewById(rootView, R.id.textView);

        // No lookup here can fail, so binding has no NullPointerException path; only a root that
        // is not a ConstraintLayout stops it, with ClassCastException.
        return new LogoutItemBinding((ConstraintLayout) rootView, textView);
    }
}
