/*
 * Inflates the parent_setting_recycler_item_login_info layout and keeps typed references to its
 * two text views. inflate builds the tree and hands the root to bind; bind looks up idTextView and
 * then loginInfoTextView. If either is missing, it throws a NullPointerException naming it;
 * otherwise both are stored, neither null.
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

public final class LoginInfoItemBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final AppCompatTextView idTextView;

    @NonNull
    public final AppCompatTextView loginInfoTextView;

    private LoginInfoItemBinding(@NonNull ConstraintLayout rootView,
            @NonNull AppCompatTextView idTextView, @NonNull AppCompatTextView loginInfoTextView) {
        this.rootView = rootView;
        this.idTextView = idTextView;
        this.loginInfoTextView = loginInfoTextView;
    }

    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static LoginInfoItemBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // false keeps the returned view the item's own root, while a non-null parent still
        // supplies layout params.
        View root = inflater.inflate(R.layout.parent_setting_recycler_item_login_info, parent, false);
        // A true attachToParent with a null parent throws a NullPointerException at addView.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static LoginInfoItemBinding bind(@NonNull View rootView) {
        // Each lookup records its id first so the error can name the missing view.
        int id;
        missingId: {
            id = R.id.idTextView;
            AppCompatTextView idTextView = (AppCompatTextView) ViewBindings.findChildViewById(rootView, id);
            if (idTextView == null) {
                break missingId;
            }

            id = R.id.loginInfoTextView;
            AppCompatTextView loginInfoTextView = (AppCompatTextView) ViewBindings.findChildViewById(rootView, id);
            if (loginInfoTextView == null) {
                break missingId;
            }

            // Reached only when both lookups succeed; the cast throws ClassCastException if the
            // root is not a ConstraintLayout.
            return new LoginInfoItemBinding((ConstraintLayout) rootView, idTextView,
                    loginInfoTextView);
        }
        // Example: if idTextView is missing, id holds R.id.idTextView, so the message names it and
        // loginInfoTextView is never looked up.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
