/*
 * View binding for the logout popup. inflate creates the layout detached from any parent and
 * passes it to bind, which resolves all eight required children by id, one after another, before
 * calling the private constructor. Because only bind reaches the constructor, a binding's public
 * fields are all non-null. The first id that cannot be found aborts bind with a
 * NullPointerException carrying its resource name; getRoot hands back the root LinearLayout to be
 * shown as the popup's content.
 */
package com.navercorp.nid.login.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBindings;

import com.navercorp.nid.login.R;

/**
 * Holds the views of nid_logout_popup: the logout question, the two check rows (remove this id,
 * remove all ids) and the close/OK buttons.
 */
public final class NidLogoutPopupBinding {
    /**
     * Private root; callers reach it only through getRoot.
     */
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final TextView nidLogoutPopupButtonClose;

    @NonNull
    public final TextView nidLogoutPopupButtonOk;

    @NonNull
    public final TextView nidLogoutPopupCheckboxMessageRemoveId;

    /**
     * The check images are ImageViews while their rows below are LinearLayouts; each is bound
     * separately under its own id.
     */
    @NonNull
    public final ImageView nidLogoutPopupImageRemoveAll;

    @NonNull
    public final ImageView nidLogoutPopupImageRemoveId;

    @NonNull
    public final TextView nidLogoutPopupTitle;

    @NonNull
    public final LinearLayout nidLogoutPopupViewRemoveAll;

    @NonNull
    public final LinearLayout nidLogoutPopupViewRemoveId;

    /**
     * Called only by bind once every lookup has returned a view, so none of the nine arguments is
     * null.
     */
    private NidLogoutPopupBinding(@NonNull LinearLayout rootView, @NonNull TextView nidLogoutPopupButtonClose, @NonNull TextView nidLogoutPopupButtonOk, @NonNull TextView nidLogoutPopupCheckboxMessageRemoveId, @NonNull ImageView nidLogoutPopupImageRemoveAll, @NonNull ImageView nidLogoutPopupImageRemoveId, @NonNull TextView nidLogoutPopupTitle, @NonNull LinearLayout nidLogoutPopupViewRemoveAll, @NonNull LinearLayout nidLogoutPopupViewRemoveId) {
        this.rootView = rootView;
        this.nidLogoutPopupButtonClose = nidLogoutPopupButtonClose;
        this.nidLogoutPopupButtonOk = nidLogoutPopupButtonOk;
        this.nidLogoutPopupCheckboxMessageRemoveId = nidLogoutPopupCheckboxMessageRemoveId;
        this.nidLogoutPopupImageRemoveAll = nidLogoutPopupImageRemoveAll;
        this.nidLogoutPopupImageRemoveId = nidLogoutPopupImageRemoveId;
        this.nidLogoutPopupTitle = nidLogoutPopupTitle;
        this.nidLogoutPopupViewRemoveAll = nidLogoutPopupViewRemoveAll;
        this.nidLogoutPopupViewRemoveId = nidLogoutPopupViewRemoveId;
    }

    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static NidLogoutPopupBinding inflate(@NonNull LayoutInflater inflater) {
        // Inflated without a parent and not attached, so the root's layout params are not resolved
        // against any container until the caller adds it.
        return bind(inflater.inflate(R.layout.nid_logout_popup, null, false));
    }

    @NonNull
    public static NidLogoutPopupBinding bind(@NonNull View rootView) {
        // id holds the id looked up last, so the exception names the first missing view.
        int id;
        // The labeled block turns every missing view into a jump to the code after it; only a
        // complete set reaches the return at its end.
        missingId: {
            id = R.id.nid_logout_popup_button_close;
            TextView nidLogoutPopupButtonClose = ViewBindings.findChildViewById(rootView, id);
            if (nidLogoutPopupButtonClose == null) {
                break missingId;
            }

            id = R.id.nid_logout_popup_button_ok;
            TextView nidLogoutPopupButtonOk = ViewBindings.findChildViewById(rootView, id);
            if (nidLogoutPopupButtonOk == null) {
                break missingId;
            }

            id = R.id.nid_logout_popup_checkbox_message_remove_id;
            TextView nidLogoutPopupCheckboxMessageRemoveId = ViewBindings.findChildViewById(rootView, id);
            if (nidLogoutPopupCheckboxMessageRemoveId == null) {
                break missingId;
            }

            id = R.id.nid_logout_popup_image_remove_all;
            ImageView nidLogoutPopupImageRemoveAll = ViewBindings.findChildViewById(rootView, id);
            if (nidLogoutPopupImageRemoveAll == null) {
                break missingId;
            }

            id = R.id.nid_logout_popup_image_remove_id;
            ImageView nidLogoutPopupImageRemoveId = ViewBindings.findChildViewById(rootView, id);
            if (nidLogoutPopupImageRemoveId == null) {
                break missingId;
            }

            id = R.id.nid_logout_popup_title;
            TextView nidLogoutPopupTitle = ViewBindings.findChildViewById(rootView, id);
            if (nidLogoutPopupTitle == null) {
                break missingId;
            }

            id = R.id.nid_logout_popup_view_remove_all;
            // The lookup is generic, so a view of another class under this id fails with
            // ClassCastException at this assignment rather than with the NullPointerException
            // below.
            LinearLayout nidLogoutPopupViewRemoveAll = ViewBindings.findChildViewById(rootView, id);
            if (nidLogoutPopupViewRemoveAll == null) {
                break missingId;
            }

            id = R.id.nid_logout_popup_view_remove_id;
            LinearLayout nidLogoutPopupViewRemoveId = ViewBindings.findChildViewById(rootView, id);
            if (nidLogoutPopupViewRemoveId == null) {
                break missingId;
            }

            // The root itself must be a LinearLayout, or this cast throws.
            return new NidLogoutPopupBinding((LinearLayout) rootView, nidLogoutPopupButtonClose, nidLogoutPopupButtonOk, nidLogoutPopupCheckboxMessageRemoveId, nidLogoutPopupImageRemoveAll, nidLogoutPopupImageRemoveId, nidLogoutPopupTitle, nidLogoutPopupViewRemoveAll, nidLogoutPopupViewRemoveId);
        }
        // Example: if only nid_logout_popup_title is absent, five lookups pass, id is set to the
        // title's id, the break skips the return, and the message carries that id's full resource
        // name.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
