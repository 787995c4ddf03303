/*
 * Inflates or wraps terms_dialog and checks its five required views in a fixed order, failing at
 * once with the first missing one's resource name. The views are looked up from the root, so those
 * inside contentView are found as well.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import com.galredor.edu4k.R;

/**
 * Holds the views of terms_dialog. contentView is the root's only child, so ConstraintSet can clone
 * the root (every child has an id).
 */
public final class TermsDialogBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final ConstraintLayout contentView;

    @NonNull
    public final TextView noButton;

    @NonNull
    public final TextView titleText;

    @NonNull
    public final WebView webView;

    @NonNull
    public final TextView yesButton;

    private TermsDialogBinding(@NonNull ConstraintLayout rootView, @NonNull ConstraintLayout contentView, @NonNull TextView noButton, @NonNull TextView titleText, @NonNull WebView webView, @NonNull TextView yesButton) {
        this.rootView = rootView;
        this.contentView = contentView;
        this.noButton = noButton;
        this.titleText = titleText;
        this.webView = webView;
        this.yesButton = yesButton;
    }

    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static TermsDialogBinding inflate(@NonNull LayoutInflater inflater) {
        // Inflated with no parent, so no layout params are made from the root's layout_
        // attributes.
        return bind(inflater.inflate(R.layout.terms_dialog, null, false));
    }

    @NonNull
    public static TermsDialogBinding bind(@NonNull View rootView) {
        // id holds the id looked up last, so the exception names the first missing view.
        int id;
        // A break skips the return and reaches the throw. Lookups run contentView, noButton,
        // titleText, webView, yesButton: if contentView is missing, id is R.id.contentView and the
        // other four are not searched.
        missingId: {
            id = R.id.contentView;
            // Looks among the root's descendants, not the root itself, and gives null when none
            // has the id.
            ConstraintLayout contentView = ViewBindings.findChildViewById(rootView, id);
            if (contentView == null) {
                break missingId;
            }

            id = R.id.noButton;
            TextView noButton = ViewBindings.findChildViewById(rootView, id);
            if (noButton == null) {
                break missingId;
            }

            id = R.id.titleText;
            TextView titleText = ViewBindings.findChildViewById(rootView, id);
            if (titleText == null) {
                break missingId;
            }

            id = R.id.webView;
            WebView webView = ViewBindings.findChildViewById(rootView, id);
            if (webView == null) {
                break missingId;
            }

            id = R.id.yesButton;
            TextView yesButton = ViewBindings.findChildViewById(rootView, id);
            if (yesButton == null) {
                break missingId;
            }

            // The cast needs a ConstraintLayout root; another root type throws ClassCastException.
            return new TermsDialogBinding((ConstraintLayout) rootView, contentView, noButton, titleText, webView, yesButton);
        }
        // getResourceName gives the full package:type/entry name of the last id tried.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
