/*
 * Inflates or wraps item_version and checks that its version text view exists, failing at once
 * with that view's resource name; inflate goes through bind, so both paths run the same check.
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
 * Holds the views of item_version, the app-version settings row.
 */
public final class ItemVersionBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final AppCompatTextView versionTextView;

    private ItemVersionBinding(@NonNull ConstraintLayout rootView, @NonNull AppCompatTextView versionTextView) {
        this.rootView = rootView;
        this.versionTextView = versionTextView;
    }

    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ItemVersionBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // Inflated detached so parent supplies layout params, then attached only when asked; a
        // null parent with attachToParent true throws.
        View root = inflater.inflate(R.layout.item_version, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ItemVersionBinding bind(@NonNull View rootView) {
        // id holds the id looked up last, so the exception names the first missing view.
        int id;
        missingId: {
            id = R.id.versionTextView;
            // Looks among the root's descendants and gives null when none has the id.
            AppCompatTextView versionTextView = ViewBindings.findChildViewById(rootView, id);
            if (versionTextView == null) {
                break missingId;
            }

            // The cast needs a ConstraintLayout root; another root type throws ClassCastException.
            return new ItemVersionBinding((ConstraintLayout) rootView, versionTextView);
        }
        // getResourceName gives the full package:type/entry name, so the message ends in
        // id/versionTextView.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
