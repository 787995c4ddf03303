/*
 * Inflates or wraps item_switch and checks both required children at once, failing with the first
 * missing view's resource name; inflate goes through bind, so both paths run the same checks.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.SwitchCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import com.galredor.edu4k.R;

/**
 * Holds the views of item_switch, the settings row with an on/off switch (cellular data, background
 * sound).
 */
public final class ItemSwitchBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final SwitchCompat lteSwitchBtn;

    @NonNull
    public final AppCompatTextView switchTitleTextView;

    private ItemSwitchBinding(@NonNull ConstraintLayout rootView, @NonNull SwitchCompat lteSwitchBtn, @NonNull AppCompatTextView switchTitleTextView) {
        this.rootView = rootView;
        this.lteSwitchBtn = lteSwitchBtn;
        this.switchTitleTextView = switchTitleTextView;
    }

    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ItemSwitchBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // Inflated detached so parent supplies layout params, then attached only when asked;
        // attaching with a null parent throws.
        View root = inflater.inflate(R.layout.item_switch, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ItemSwitchBinding bind(@NonNull View rootView) {
        // id holds the id looked up last, so the exception names the first missing view.
        int id;
        // Any break skips the return and reaches the throw below. If lteSwitchBtn is found but
        // switchTitleTextView is not, id holds R.id.switchTitleTextView at the break, so that view
        // is named.
        missingId: {
            id = R.id.lteSwitchBtn;
            // Looks among the root's descendants, not the root itself, and gives null when none
            // has the id.
            SwitchCompat lteSwitchBtn = ViewBindings.findChildViewById(rootView, id);
            if (lteSwitchBtn == null) {
                break missingId;
            }

            id = R.id.switchTitleTextView;
            AppCompatTextView switchTitleTextView = ViewBindings.findChildViewById(rootView, id);
            if (switchTitleTextView == null) {
                break missingId;
            }

            // The cast needs a ConstraintLayout root; any other root type throws
            // ClassCastException.
            return new ItemSwitchBinding((ConstraintLayout) rootView, lteSwitchBtn, switchTitleTextView);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
