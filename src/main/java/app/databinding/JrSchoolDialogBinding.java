/*
 * Inflates the jr_school_dialog layout and keeps typed references to its linear layout, message
 * and title texts and its negative and positive buttons. The single-argument inflate delegates to
 * the three-argument one, which builds the tree and passes its root to bind. bind looks up all
 * five children in order and throws a NullPointerException naming the first one missing. Only when
 * every lookup succeeds does the private constructor run, so each field of an instance is
 * non-null.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import com.galredor.edu4k.R;

public final class JrSchoolDialogBinding {
    /**
     * The view given to bind, cast to ConstraintLayout; getRoot returns it for showing the tree.
     */
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final LinearLayout linearLayout;

    @NonNull
    public final AppCompatTextView messageTextView;

    @NonNull
    public final AppCompatTextView negativeBtn;

    @NonNull
    public final AppCompatTextView positiveBtn;

    @NonNull
    public final AppCompatTextView titleTextView;

    private JrSchoolDialogBinding(@NonNull ConstraintLayout rootView,
            @NonNull LinearLayout linearLayout, @NonNull AppCompatTextView messageTextView,
            @NonNull AppCompatTextView negativeBtn, @NonNull AppCompatTextView positiveBtn,
            @NonNull AppCompatTextView titleTextView) {
        this.rootView = rootView;
        this.linearLayout = linearLayout;
        this.messageTextView = messageTextView;
        this.negativeBtn = negativeBtn;
        this.positiveBtn = positiveBtn;
        this.titleTextView = titleTextView;
    }

    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static JrSchoolDialogBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static JrSchoolDialogBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // false makes LayoutInflater return the dialog's own root rather than the parent, which is
        // what bind must receive.
        View root = inflater.inflate(R.layout.jr_school_dialog, parent, false);
        // A true attachToParent requires a non-null parent, or addView throws a
        // NullPointerException.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static JrSchoolDialogBinding bind(@NonNull View rootView) {
        // Each lookup records its id first so the error can name the missing view.
        int id;
        missingId: {
            id = R.id.linearLayout;
            LinearLayout linearLayout = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
            if (linearLayout == null) {
                break missingId;
            }

            id = R.id.messageTextView;
            AppCompatTextView messageTextView = (AppCompatTextView) ViewBindings.findChildViewById(rootView, id);
            if (messageTextView == null) {
                break missingId;
            }

            id = R.id.negativeBtn;
            AppCompatTextView negativeBtn = (AppCompatTextView) ViewBindings.findChildViewById(rootView, id);
            if (negativeBtn == null) {
                break missingId;
            }

            id = R.id.positiveBtn;
            AppCompatTextView positiveBtn = (AppCompatTextView) ViewBindings.findChildViewById(rootView, id);
            if (positiveBtn == null) {
                break missingId;
            }

            id = R.id.titleTextView;
            AppCompatTextView titleTextView = (AppCompatTextView) ViewBindings.findChildViewById(rootView, id);
            if (titleTextView == null) {
                break missingId;
            }

            // Runs only after all five lookups succeed; the cast throws ClassCastException if the
            // root element is not a ConstraintLayout.
            return new JrSchoolDialogBinding((ConstraintLayout) rootView, linearLayout,
                    messageTextView, negativeBtn, positiveBtn, titleTextView);
        }
        // Example: if linearLayout and messageTextView are found but negativeBtn is missing, id
        // holds R.id.negativeBtn, the message names it, and positiveBtn and titleTextView are
        // never looked up.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
