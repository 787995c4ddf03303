/*
 * Inflates the fragment_contents_data_delete layout and keeps typed references to its three
 * buttons, its text view and its linear layout. Callers start at inflate, which builds the view
 * tree and hands the new root to bind. bind looks up each child by id, in a fixed order, and
 * passes them all to the private constructor. A missing child stops binding with a
 * NullPointerException, so any instance that exists holds a non-null reference in every field.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import com.galredor.edu4k.R;

public final class ContentsDataDeleteBinding {
    /**
     * The same object bind received, cast to ConstraintLayout; getRoot returns it so the caller
     * can place the whole tree in a window or container.
     */
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final AppCompatTextView cancelButton;

    @NonNull
    public final ImageView closeButton;

    @NonNull
    public final AppCompatTextView confirmButton;

    @NonNull
    public final AppCompatTextView deleteTextView;

    @NonNull
    public final LinearLayout linearLayout;

    private ContentsDataDeleteBinding(@NonNull ConstraintLayout rootView,
            @NonNull AppCompatTextView cancelButton, @NonNull ImageView closeButton,
            @NonNull AppCompatTextView confirmButton, @NonNull AppCompatTextView deleteTextView,
            @NonNull LinearLayout linearLayout) {
        this.rootView = rootView;
        this.cancelButton = cancelButton;
        this.closeButton = closeButton;
        this.confirmButton = confirmButton;
        this.deleteTextView = deleteTextView;
        this.linearLayout = linearLayout;
    }

    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    /**
     * With no parent, the inflater has no container to supply layout params for the root, and
     * nothing is attached; the caller must add getRoot() itself.
     */
    @NonNull
    public static ContentsDataDeleteBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ContentsDataDeleteBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Passing false keeps LayoutInflater returning the new root rather than the parent, while
        // a non-null parent still supplies layout params; attaching is done by hand below.
        View root = inflater.inflate(R.layout.fragment_contents_data_delete, parent, false);
        // A true attachToParent with a null parent fails with a NullPointerException at addView.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ContentsDataDeleteBinding bind(@NonNull View rootView) {
        // Each lookup records its id first so the error can name the missing view.
        int id;
        missingId: {
            id = R.id.cancelButton;
            AppCompatTextView cancelButton = (AppCompatTextView) ViewBindings.findChildViewById(rootView, id);
            if (cancelButton == null) {
                break missingId;
            }

            id = R.id.closeButton;
            ImageView closeButton = (ImageView) ViewBindings.findChildViewById(rootView, id);
            if (closeButton == null) {
                break missingId;
            }

            id = R.id.confirmButton;
            AppCompatTextView confirmButton = (AppCompatTextView) ViewBindings.findChildViewById(rootView, id);
            if (confirmButton == null) {
                break missingId;
            }

            id = R.id.deleteTextView;
            AppCompatTextView deleteTextView = (AppCompatTextView) ViewBindings.findChildViewById(rootView, id);
            if (deleteTextView == null) {
                break missingId;
            }

            id = R.id.linearLayout;
            LinearLayout linearLayout = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
            if (linearLayout == null) {
                break missingId;
            }

            // Reached only after all five lookups succeed; the cast throws ClassCastException if
            // the layout's root element is not a ConstraintLayout.
            return new ContentsDataDeleteBinding((ConstraintLayout) rootView, cancelButton,
                    closeButton, confirmButton, deleteTextView, linearLayout);
        }
        // Example: if cancelButton is found but closeButton is not, id still holds
        // R.id.closeButton, so the message names that view and the last three lookups are never
        // tried.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
