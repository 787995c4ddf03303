/*
 * View binding for the one-time-number screen. inflate builds the layout with no parent and hands
 * it to bind, which looks up each required child by id in a fixed order and only then calls the
 * private constructor. Since bind is the only way in, every public view field of a binding is
 * non-null. A missing view ends bind with a NullPointerException naming its resource, and getRoot
 * returns the root LinearLayout to set as the content view.
 */
package com.navercorp.nid.login.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBindings;

import com.navercorp.nid.login.R;

/**
 * Holds the views of nid_activity_one_time_number: the one-time number, its remaining time and
 * progress bar, the description, back/help buttons and the footer.
 */
public final class NidActivityOneTimeNumberBinding {
    /**
     * The root is kept private and handed out only through getRoot.
     */
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final ImageView nidActivityOneTimeNumberButtonBack;

    @NonNull
    public final ImageView nidActivityOneTimeNumberButtonHelp;

    @NonNull
    public final TextView nidActivityOneTimeNumberDescription;

    @NonNull
    public final TextView nidActivityOneTimeNumberOtn;

    @NonNull
    public final ProgressBar nidActivityOneTimeNumberProgress;

    @NonNull
    public final TextView nidActivityOneTimeNumberTime;

    @NonNull
    public final TextView viewFooter;

    /**
     * Reached only from bind, after all seven lookups have succeeded, so no argument is null.
     */
    private NidActivityOneTimeNumberBinding(@NonNull LinearLayout rootView, @NonNull ImageView nidActivityOneTimeNumberButtonBack, @NonNull ImageView nidActivityOneTimeNumberButtonHelp, @NonNull TextView nidActivityOneTimeNumberDescription, @NonNull TextView nidActivityOneTimeNumberOtn, @NonNull ProgressBar nidActivityOneTimeNumberProgress, @NonNull TextView nidActivityOneTimeNumberTime, @NonNull TextView viewFooter) {
        this.rootView = rootView;
        this.nidActivityOneTimeNumberButtonBack = nidActivityOneTimeNumberButtonBack;
        this.nidActivityOneTimeNumberButtonHelp = nidActivityOneTimeNumberButtonHelp;
        this.nidActivityOneTimeNumberDescription = nidActivityOneTimeNumberDescription;
        this.nidActivityOneTimeNumberOtn = nidActivityOneTimeNumberOtn;
        this.nidActivityOneTimeNumberProgress = nidActivityOneTimeNumberProgress;
        this.nidActivityOneTimeNumberTime = nidActivityOneTimeNumberTime;
        this.viewFooter = viewFooter;
    }

    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static NidActivityOneTimeNumberBinding inflate(@NonNull LayoutInflater inflater) {
        // A null parent with attachToRoot false returns the root unattached; the caller places it,
        // for example with setContentView(getRoot()).
        return bind(inflater.inflate(R.layout.nid_activity_one_time_number, null, false));
    }

    @NonNull
    public static NidActivityOneTimeNumberBinding bind(@NonNull View rootView) {
        // id holds the id looked up last, so the exception names the first missing view.
        int id;
        // Each failed lookup breaks out of this labeled block past the return, straight to the
        // throw; the block itself always ends in that return.
        missingId: {
            id = R.id.nid_activity_one_time_number_button_back;
            // findChildViewById searches the descendants of rootView, not rootView itself, and
            // returns null when none has this id.
            ImageView nidActivityOneTimeNumberButtonBack = ViewBindings.findChildViewById(rootView, id);
            if (nidActivityOneTimeNumberButtonBack == null) {
                break missingId;
            }

            id = R.id.nid_activity_one_time_number_button_help;
            ImageView nidActivityOneTimeNumberButtonHelp = ViewBindings.findChildViewById(rootView, id);
            if (nidActivityOneTimeNumberButtonHelp == null) {
                break missingId;
            }

            id = R.id.nid_activity_one_time_number_description;
            TextView nidActivityOneTimeNumberDescription = ViewBindings.findChildViewById(rootView, id);
            if (nidActivityOneTimeNumberDescription == null) {
                break missingId;
            }

            id = R.id.nid_activity_one_time_number_otn;
            TextView nidActivityOneTimeNumberOtn = ViewBindings.findChildViewById(rootView, id);
            if (nidActivityOneTimeNumberOtn == null) {
                break missingId;
            }

            id = R.id.nid_activity_one_time_number_progress;
            ProgressBar nidActivityOneTimeNumberProgress = ViewBindings.findChildViewById(rootView, id);
            if (nidActivityOneTimeNumberProgress == null) {
                break missingId;
            }

            id = R.id.nid_activity_one_time_number_time;
            TextView nidActivityOneTimeNumberTime = ViewBindings.findChildViewById(rootView, id);
            if (nidActivityOneTimeNumberTime == null) {
                break missingId;
            }

            id = R.id.view_footer;
            TextView viewFooter = ViewBindings.findChildViewById(rootView, id);
            if (viewFooter == null) {
                break missingId;
            }

            // The root is cast to LinearLayout, so binding a view whose root is another type
            // throws ClassCastException here.
            return new NidActivityOneTimeNumberBinding((LinearLayout) rootView, nidActivityOneTimeNumberButtonBack, nidActivityOneTimeNumberButtonHelp, nidActivityOneTimeNumberDescription, nidActivityOneTimeNumberOtn, nidActivityOneTimeNumberProgress, nidActivityOneTimeNumberTime, viewFooter);
        }
        // Example: with the description absent, the first two lookups pass, id is set to
        // nid_activity_one_time_number_description, and the message names that resource even if
        // later views are missing too.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
