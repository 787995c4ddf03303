/*
 * Inflates or wraps item_open_source and checks its required child at once, failing with the
 * missing view's resource name; inflate goes through bind, so both paths run the same check.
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

/**
 * Holds the views of item_open_source, the settings row with a title that opens a page (open-source
 * licences, contents restriction).
 */
public final class ItemOpenSourceBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final AppCompatTextView titleTextView;

    private ItemOpenSourceBinding(@NonNull ConstraintLayout rootView, @NonNull AppCompatTextView titleTextView) {
        this.rootView = rootView;
        this.titleTextView = titleTextView;
    }

    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ItemOpenSourceBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // Inflated detached so layout params are made from parent while the item root, not parent,
        // is returned; it is attached below if asked.
        View root = inflater.inflate(R.layout.item_open_source, parent, false);
        if (attachToParent) {
            // Attaching needs a parent: a null parent here throws NullPointerException.
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ItemOpenSourceBinding bind(@NonNull View rootView) {
        // id holds the id looked up last, so the exception names the first missing view.
        int id;
        missingId: {
            id = R.id.titleTextView;
            // Looks among the root's descendants and returns null when none has the id.
            AppCompatTextView titleTextView = ViewBindings.findChildViewById(rootView, id);
            if (titleTextView == null) {
                break missingId;
            }

            // The cast needs a ConstraintLayout root; any other root type throws
            // ClassCastException.
            return new ItemOpenSourceBinding((ConstraintLayout) rootView, titleTextView);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
