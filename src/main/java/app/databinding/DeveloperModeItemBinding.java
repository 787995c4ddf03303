/*
 * Inflates the parent_setting_recycler_item_developer_mode layout and keeps typed references to
 * its text views, its server layout and eleven buttons. Binding runs in one direction: inflate
 * builds the tree, bind finds each child by id in a fixed order, and the private constructor
 * stores the results. Every looked-up view is required, and the first one missing ends binding
 * with a NullPointerException that names it. containerLayout is not looked up; it is the root
 * itself, so it and getRoot refer to one object.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import com.galredor.edu4k.R;

public final class DeveloperModeItemBinding {
    /**
     * Holds the view bind received, cast to ConstraintLayout, and is returned by getRoot.
     */
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final TextView agreeDescText;

    @NonNull
    public final TextView currentServerTextView;

    @NonNull
    public final Button deleteKidsBtn;

    @NonNull
    public final Button deleteUserBtn;

    @NonNull
    public final Button devButton;

    /**
     * Assigned the root view in bind rather than a looked-up child, so this field and getRoot()
     * return the same ConstraintLayout.
     */
    @NonNull
    public final ConstraintLayout containerLayout;

    @NonNull
    public final Button initSocialImageContents;

    @NonNull
    public final Button realButton;

    @NonNull
    public final Button se401SocialContentsDialog;

    @NonNull
    public final Button se426SocialContentsVoiceDialog;

    @NonNull
    public final Button se601SocialContentsVoiceDialog;

    @NonNull
    public final Button se614SocialContentsVoiceDialog;

    @NonNull
    public final Button se620SocialContentsVoiceDialog;

    @NonNull
    public final LinearLayout serverLayout;

    @NonNull
    public final Button stageButton;

    @NonNull
    public final TextView textView;

    /**
     * Only bind calls this, after all of its lookups have succeeded; the constructor stores the
     * references as given without checking them.
     */
    private DeveloperModeItemBinding(@NonNull ConstraintLayout rootView,
            @NonNull TextView agreeDescText, @NonNull TextView currentServerTextView,
            @NonNull Button deleteKidsBtn, @NonNull Button deleteUserBtn,
            @NonNull Button devButton, @NonNull ConstraintLayout containerLayout,
            @NonNull Button initSocialImageContents, @NonNull Button realButton,
            @NonNull Button se401SocialContentsDialog,
            @NonNull Button se426SocialContentsVoiceDialog,
            @NonNull Button se601SocialContentsVoiceDialog,
            @NonNull Button se614SocialContentsVoiceDialog,
            @NonNull Button se620SocialContentsVoiceDialog, @NonNull LinearLayout serverLayout,
            @NonNull Button stageButton, @NonNull TextView textView) {
        this.rootView = rootView;
        this.agreeDescText = agreeDescText;
        this.currentServerTextView = currentServerTextView;
        this.deleteKidsBtn = deleteKidsBtn;
        this.deleteUserBtn = deleteUserBtn;
        this.devButton = devButton;
        this.containerLayout = containerLayout;
        this.initSocialImageContents = initSocialImageContents;
        this.realButton = realButton;
        this.se401SocialContentsDialog = se401SocialContentsDialog;
        this.se426SocialContentsVoiceDialog = se426SocialContentsVoiceDialog;
        this.se601SocialContentsVoiceDialog = se601SocialContentsVoiceDialog;
        this.se614SocialContentsVoiceDialog = se614SocialContentsVoiceDialog;
        this.se620SocialContentsVoiceDialog = se620SocialContentsVoiceDialog;
        this.serverLayout = serverLayout;
        this.stageButton = stageButton;
        this.textView = textView;
    }

    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static DeveloperModeItemBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Passing false keeps LayoutInflater returning the item's own root instead of the parent,
        // while a non-null parent still supplies layout params; attaching happens below only on
        // request.
        View root = inflater.inflate(R.layout.parent_setting_recycler_item_developer_mode, parent, false);
        // A true attachToParent with a null parent fails with a NullPointerException at addView.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static DeveloperModeItemBinding bind(@NonNull View rootView) {
        // Each lookup records its id first so the error can name the missing view.
        int id;
        // Any failed lookup breaks out of this block, skipping the constructor call and landing on
        // the throw below with id still set to the failed view.
        missingId: {
            id = R.id.agreeDescText;
            TextView agreeDescText = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (agreeDescText == null) {
                break missingId;
            }

            id = R.id.currentServerTextView;
            TextView currentServerTextView = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (currentServerTextView == null) {
                break missingId;
            }

            id = R.id.deleteKidsBtn;
            Button deleteKidsBtn = (Button) ViewBindings.findChildViewById(rootView, id);
            if (deleteKidsBtn == null) {
                break missingId;
            }

            id = R.id.deleteUserBtn;
            Button deleteUserBtn = (Button) ViewBindings.findChildViewById(rootView, id);
            if (deleteUserBtn == null) {
                break missingId;
            }

            id = R.id.devButton;
            Button devButton = (Button) ViewBindings.findChildViewById(rootView, id);
            if (devButton == null) {
                break missingId;
            }

            // No lookup happens here, so id keeps devButton's value for a moment; no break follows
            // before id is reassigned, so the error message cannot name the wrong view. The cast
            // throws ClassCastException if the root is not a ConstraintLayout.
            ConstraintLayout containerLayout = (ConstraintLayout) rootView;

            id = R.id.initSocialImageContents;
            Button initSocialImageContents = (Button) ViewBindings.findChildViewById(rootView, id);
            if (initSocialImageContents == null) {
                break missingId;
            }

            id = R.id.realButton;
            Button realButton = (Button) ViewBindings.findChildViewById(rootView, id);
            if (realButton == null) {
                break missingId;
            }

            // Each of these five buttons is required like the ones above; a layout without any one
            // of them makes bind throw instead of returning a binding.
            id = R.id.se401SocialContentsDialog;
            Button se401SocialContentsDialog = (Button) ViewBindings.findChildViewById(rootView, id);
            if (se401SocialContentsDialog == null) {
                break missingId;
            }

            id = R.id.se426SocialContentsVoiceDialog;
            Button se426SocialContentsVoiceDialog = (Button) ViewBindings.findChildViewById(rootView, id);
            if (se426SocialContentsVoiceDialog == null) {
                break missingId;
            }

            id = R.id.se601SocialContentsVoiceDialog;
            Button se601SocialContentsVoiceDialog = (Button) ViewBindings.findChildViewById(rootView, id);
            if (se601SocialContentsVoiceDialog == null) {
                break missingId;
            }

            id = R.id.se614SocialContentsVoiceDialog;
            Button se614SocialContentsVoiceDialog = (Button) ViewBindings.findChildViewById(rootView, id);
            if (se614SocialContentsVoiceDialog == null) {
                break missingId;
            }

            id = R.id.se620SocialContentsVoiceDialog;
            Button se620SocialContentsVoiceDialog = (Button) ViewBindings.findChildViewById(rootView, id);
            if (se620SocialContentsVoiceDialog == null) {
                break missingId;
            }

            id = R.id.serverLayout;
            LinearLayout serverLayout = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
            if (serverLayout == null) {
                break missingId;
            }

            id = R.id.stageButton;
            Button stageButton = (Button) ViewBindings.findChildViewById(rootView, id);
            if (stageButton == null) {
                break missingId;
            }

            id = R.id.textView;
            TextView textView = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (textView == null) {
                break missingId;
            }

            // Arguments must follow the constructor's parameter order; since eleven parameters are
            // Buttons and three are TextViews, the compiler would not catch two same-typed
            // arguments swapped, and fields would point at the wrong views.
            return new DeveloperModeItemBinding((ConstraintLayout) rootView, agreeDescText,
                    currentServerTextView, deleteKidsBtn, deleteUserBtn, devButton, containerLayout,
                    initSocialImageContents, realButton, se401SocialContentsDialog,
                    se426SocialContentsVoiceDialog, se601SocialContentsVoiceDialog,
                    se614SocialContentsVoiceDialog, se620SocialContentsVoiceDialog, serverLayout,
                    stageButton, textView);
        }
        // Example: with every view present except stageButton, id holds R.id.stageButton when the
        // break runs, so the message names stageButton; textView, looked up after it, is never
        // reached.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
