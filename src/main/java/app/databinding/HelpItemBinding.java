/*
 * Inflates the parent_setting_recycler_item_help layout and keeps references to its help text view
 * and two arrow images. inflate builds the tree and hands the root to bind, which stores whatever
 * the lookups return. Only helpTextView is checked, so the two arrow fields may be null while
 * helpTextView never is.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import com.galredor.edu4k.R;

public final class HelpItemBinding {
    @NonNull
    private final ConstraintLayout rootView;

    /**
     * Null when the inflated layout has no view with this id; callers must check before using it,
     * and likewise for helpArrow.
     */
    @Nullable
    public final ImageView arrowImageView;

    @Nullable
    public final ImageView helpArrow;

    @NonNull
    public final AppCompatTextView helpTextView;

    private HelpItemBinding(@NonNull ConstraintLayout rootView, @Nullable ImageView arrowImageView,
            @Nullable ImageView helpArrow, @NonNull AppCompatTextView helpTextView) {
        this.rootView = rootView;
        this.arrowImageView = arrowImageView;
        this.helpArrow = helpArrow;
        this.helpTextView = helpTextView;
    }

    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static HelpItemBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // false keeps the returned view the item's own root, while a non-null parent still
        // supplies layout params.
        View root = inflater.inflate(R.layout.parent_setting_recycler_item_help, parent, false);
        // A true attachToParent with a null parent throws a NullPointerException at addView.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static HelpItemBinding bind(@NonNull View rootView) {
        // The arrow views are optional; only the text view is required.
        int id;
        missingId: {
            // The literal id is passed directly and id is not set, so a null result here is kept
            // as is and cannot trigger the throw.
            ImageView arrowImageView = (ImageView) ViewBindings.findChildViewById(rootView, R.id.arrowImageView);

            ImageView helpArrow = (ImageView) ViewBindings.findChildViewById(rootView, R.id.helpArrow);

            id = R.id.helpTextView;
            AppCompatTextView helpTextView = (AppCompatTextView) ViewBindings.findChildViewById(rootView, id);
            if (helpTextView == null) {
                break missingId;
            }

            return new HelpItemBinding((ConstraintLayout) rootView, arrowImageView, helpArrow,
                    helpTextView);
        }
        // id can only hold R.id.helpTextView at this point, so the message always names that view.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
