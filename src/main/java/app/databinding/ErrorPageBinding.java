/*
 * Inflates the error_page_layout layout and keeps typed references to its back image, its button,
 * its error message text and its error type image. inflate builds the tree and passes the root to
 * bind, which looks up the four children by id in order. If any of them is absent, bind throws a
 * NullPointerException naming the first one not found; otherwise the private constructor stores
 * them all, none null.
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

public final class ErrorPageBinding {
    /**
     * The view given to bind, cast to ConstraintLayout; getRoot exposes it for adding to the
     * screen.
     */
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final ImageView backBtnImageView;

    @NonNull
    public final AppCompatTextView button;

    @NonNull
    public final AppCompatTextView errorMessageTextView;

    @NonNull
    public final ImageView errorTypeImageView;

    private ErrorPageBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView backBtnImageView,
            @NonNull AppCompatTextView button, @NonNull AppCompatTextView errorMessageTextView,
            @NonNull ImageView errorTypeImageView) {
        this.rootView = rootView;
        this.backBtnImageView = backBtnImageView;
        this.button = button;
        this.errorMessageTextView = errorMessageTextView;
        this.errorTypeImageView = errorTypeImageView;
    }

    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ErrorPageBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // false keeps the returned view the layout's own root, which bind needs, while a non-null
        // parent still shapes its layout params.
        View root = inflater.inflate(R.layout.error_page_layout, parent, false);
        // Requires a non-null parent; a null one with attachToParent true throws a
        // NullPointerException at addView.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ErrorPageBinding bind(@NonNull View rootView) {
        // Each lookup records its id first so the error can name the missing view.
        int id;
        missingId: {
            id = R.id.backBtnImageView;
            ImageView backBtnImageView = (ImageView) ViewBindings.findChildViewById(rootView, id);
            if (backBtnImageView == null) {
                break missingId;
            }

            id = R.id.button;
            AppCompatTextView button = (AppCompatTextView) ViewBindings.findChildViewById(rootView, id);
            if (button == null) {
                break missingId;
            }

            id = R.id.errorMessageTextView;
            AppCompatTextView errorMessageTextView = (AppCompatTextView) ViewBindings.findChildViewById(rootView, id);
            if (errorMessageTextView == null) {
                break missingId;
            }

            id = R.id.errorTypeImageView;
            ImageView errorTypeImageView = (ImageView) ViewBindings.findChildViewById(rootView, id);
            if (errorTypeImageView == null) {
                break missingId;
            }

            // Runs only when all four lookups succeeded; a root element that is not a
            // ConstraintLayout throws ClassCastException at this cast.
            return new ErrorPageBinding((ConstraintLayout) rootView, backBtnImageView, button,
                    errorMessageTextView, errorTypeImageView);
        }
        // Example: if backBtnImageView and button are found but errorMessageTextView is not, id
        // holds R.id.errorMessageTextView and the message names it; errorTypeImageView is never
        // looked up.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
