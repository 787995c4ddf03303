/*
 * Inflates the parent_setting_recycler_item_content_delete layout and keeps typed references to
 * its three text views. inflate builds the item and hands the root to bind, which looks up
 * contentDataDeleteTextView, contentDataSubTextView and contentDataTextView in that order. The
 * first one missing ends binding with a NullPointerException that names it. When all three are
 * found, the private constructor stores them, none null.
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

public final class ParentSettingContentDeleteItemBinding {
    /**
     * The view given to bind, cast to ConstraintLayout; getRoot returns it.
     */
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final AppCompatTextView contentDataDeleteTextView;

    @NonNull
    public final AppCompatTextView contentDataSubTextView;

    @NonNull
    public final AppCompatTextView contentDataTextView;

    private ParentSettingContentDeleteItemBinding(@NonNull ConstraintLayout rootView,
            @NonNull AppCompatTextView contentDataDeleteTextView,
            @NonNull AppCompatTextView contentDataSubTextView,
            @NonNull AppCompatTextView contentDataTextView) {
        this.rootView = rootView;
        this.contentDataDeleteTextView = contentDataDeleteTextView;
        this.contentDataSubTextView = contentDataSubTextView;
        this.contentDataTextView = contentDataTextView;
    }

    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ParentSettingContentDeleteItemBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // false keeps the returned view the item's own root rather than the parent, while a
        // non-null parent still supplies layout params.
        View root = inflater.inflate(R.layout.parent_setting_recycler_item_content_delete, parent, false);
        // A true attachToParent requires a non-null parent, or addView throws a
        // NullPointerException.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ParentSettingContentDeleteItemBinding bind(@NonNull View rootView) {
        // Each lookup records its id first so the error can name the missing view.
        int id;
        missingId: {
            id = R.id.contentDataDeleteTextView;
            AppCompatTextView contentDataDeleteTextView = (AppCompatTextView) ViewBindings.findChildViewById(rootView, id);
            if (contentDataDeleteTextView == null) {
                break missingId;
            }

            id = R.id.contentDataSubTextView;
            AppCompatTextView contentDataSubTextView = (AppCompatTextView) ViewBindings.findChildViewById(rootView, id);
            if (contentDataSubTextView == null) {
                break missingId;
            }

            id = R.id.contentDataTextView;
            AppCompatTextView contentDataTextView = (AppCompatTextView) ViewBindings.findChildViewById(rootView, id);
            if (contentDataTextView == null) {
                break missingId;
            }

            // The three arguments share one type, so their order must match the constructor's
            // parameters; a swap would compile and bind the wrong views. The cast throws
            // ClassCastException if the root is not a ConstraintLayout.
            return new ParentSettingContentDeleteItemBinding((ConstraintLayout) rootView,
                    contentDataDeleteTextView, contentDataSubTextView, contentDataTextView);
        }
        // Example: if contentDataDeleteTextView is found but contentDataSubTextView is not, id
        // holds R.id.contentDataSubTextView, so the message names it and contentDataTextView is
        // never looked up.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
