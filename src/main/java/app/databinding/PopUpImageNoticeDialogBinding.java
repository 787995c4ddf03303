/*
 * Inflates or wraps pop_up_image_notice_dialog and checks its three required children in order,
 * closeButton, hideTodayButton, imageView, failing at once with the first missing one's resource
 * name.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import com.galredor.edu4k.R;

/**
 * Holds the views of pop_up_image_notice_dialog, the full-screen image notice.
 */
public final class PopUpImageNoticeDialogBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final ImageView closeButton;

    @NonNull
    public final TextView hideTodayButton;

    @NonNull
    public final ImageView imageView;

    private PopUpImageNoticeDialogBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView closeButton, @NonNull TextView hideTodayButton, @NonNull ImageView imageView) {
        this.rootView = rootView;
        this.closeButton = closeButton;
        this.hideTodayButton = hideTodayButton;
        this.imageView = imageView;
    }

    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static PopUpImageNoticeDialogBinding inflate(@NonNull LayoutInflater inflater) {
        // Inflated with no parent, so no layout params are made from the root's layout_
        // attributes.
        return bind(inflater.inflate(R.layout.pop_up_image_notice_dialog, null, false));
    }

    @NonNull
    public static PopUpImageNoticeDialogBinding bind(@NonNull View rootView) {
        // id holds the id looked up last, so the exception names the first missing view.
        int id;
        // A break skips the return and reaches the throw. If the close button exists but the
        // hide-today button does not, id is R.id.hideTodayButton at the break and the image view
        // is never looked up.
        missingId: {
            id = R.id.closeButton;
            // Looks among the root's descendants and gives null when none has the id.
            ImageView closeButton = ViewBindings.findChildViewById(rootView, id);
            if (closeButton == null) {
                break missingId;
            }

            id = R.id.hideTodayButton;
            TextView hideTodayButton = ViewBindings.findChildViewById(rootView, id);
            if (hideTodayButton == null) {
                break missingId;
            }

            id = R.id.imageView;
            ImageView imageView = ViewBindings.findChildViewById(rootView, id);
            if (imageView == null) {
                break missingId;
            }

            // The cast needs a ConstraintLayout root; another root type throws ClassCastException.
            return new PopUpImageNoticeDialogBinding((ConstraintLayout) rootView, closeButton, hideTodayButton, imageView);
        }
        // getResourceName gives the full package:type/entry name of the id left in id.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
