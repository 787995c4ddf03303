/*
 * Wraps item_privacy, whose root is the only view it exposes, so bind checks the root alone and
 * looks up no children.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.galredor.edu4k.R;

/**
 * Holds item_privacy, the privacy-policy settings row; callers use only its root.
 */
public final class ItemPrivacyBinding {
    @NonNull
    private final ConstraintLayout rootView;

    private ItemPrivacyBinding(@NonNull ConstraintLayout rootView) {
        this.rootView = rootView;
    }

    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ItemPrivacyBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // Inflated detached so parent supplies the layout params, then attached below only when
        // asked; a null parent with attachToParent true throws.
        View root = inflater.inflate(R.layout.item_privacy, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ItemPrivacyBinding bind(@NonNull View rootView) {
        // With no children to look up, the only check is for a null root, which fails with the
        // message rootView.
        if (rootView == null) {
            throw new NullPointerException("rootView");
        }
        return new ItemPrivacyBinding((ConstraintLayout) rootView);
    }
}
