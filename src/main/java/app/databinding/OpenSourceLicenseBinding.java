/*
 * Inflates the fragment_open_source_license layout and keeps typed references to its close image,
 * its title text and a second text view. The single-argument inflate delegates to the
 * three-argument one, which builds the tree and hands its root to bind. bind looks up the three
 * children in order and throws a NullPointerException naming the first one missing. When it
 * succeeds, none of the fields is null.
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

public final class OpenSourceLicenseBinding {
    /**
     * The view given to bind, cast to ConstraintLayout; getRoot exposes it.
     */
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final ImageView opensourceCloseBtn;

    @NonNull
    public final AppCompatTextView opensourceTitle;

    @NonNull
    public final AppCompatTextView textView;

    private OpenSourceLicenseBinding(@NonNull ConstraintLayout rootView,
            @NonNull ImageView opensourceCloseBtn, @NonNull AppCompatTextView opensourceTitle,
            @NonNull AppCompatTextView textView) {
        this.rootView = rootView;
        this.opensourceCloseBtn = opensourceCloseBtn;
        this.opensourceTitle = opensourceTitle;
        this.textView = textView;
    }

    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static OpenSourceLicenseBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static OpenSourceLicenseBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // false makes LayoutInflater return the layout's own root rather than the parent, which
        // bind must receive.
        View root = inflater.inflate(R.layout.fragment_open_source_license, parent, false);
        // A true attachToParent requires a non-null parent, or addView throws a
        // NullPointerException.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static OpenSourceLicenseBinding bind(@NonNull View rootView) {
        // Each lookup records its id first so the error can name the missing view.
        int id;
        missingId: {
            id = R.id.opensourceCloseBtn;
            ImageView opensourceCloseBtn = (ImageView) ViewBindings.findChildViewById(rootView, id);
            if (opensourceCloseBtn == null) {
                break missingId;
            }

            id = R.id.opensourceTitle;
            AppCompatTextView opensourceTitle = (AppCompatTextView) ViewBindings.findChildViewById(rootView, id);
            if (opensourceTitle == null) {
                break missingId;
            }

            // Required here, even though other layouts in this package treat a view with the id
            // textView as optional.
            id = R.id.textView;
            AppCompatTextView textView = (AppCompatTextView) ViewBindings.findChildViewById(rootView, id);
            if (textView == null) {
                break missingId;
            }

            return new OpenSourceLicenseBinding((ConstraintLayout) rootView, opensourceCloseBtn,
                    opensourceTitle, textView);
        }
        // Example: if both lookups before it succeed but textView is absent, id holds
        // R.id.textView and the message names it.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
