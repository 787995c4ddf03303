/*
 * Inflates the fragment_parent_setting layout and keeps typed references to its close image, its
 * title text and its RecyclerView. The single-argument inflate delegates to the three-argument
 * one, which builds the tree and passes the root to bind. bind looks up the three children in
 * order. If any is missing, it throws a NullPointerException naming the first one not found.
 * Otherwise it stores them through the private constructor, all non-null.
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
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBindings;

import com.galredor.edu4k.R;

public final class ParentSettingBinding {
    /**
     * The view given to bind, cast to ConstraintLayout; getRoot returns it.
     */
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final ImageView parentSettingCloseBtn;

    @NonNull
    public final AppCompatTextView parentSettingTextView;

    /**
     * The list view for this screen; this class only finds and holds it, leaving its adapter and
     * layout manager to the caller.
     */
    @NonNull
    public final RecyclerView parentsettingRecyclerView;

    private ParentSettingBinding(@NonNull ConstraintLayout rootView,
            @NonNull ImageView parentSettingCloseBtn,
            @NonNull AppCompatTextView parentSettingTextView,
            @NonNull RecyclerView parentsettingRecyclerView) {
        this.rootView = rootView;
        this.parentSettingCloseBtn = parentSettingCloseBtn;
        this.parentSettingTextView = parentSettingTextView;
        this.parentsettingRecyclerView = parentsettingRecyclerView;
    }

    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ParentSettingBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ParentSettingBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // false makes the inflater return the layout's own root, which bind must receive, while a
        // non-null parent still supplies layout params.
        View root = inflater.inflate(R.layout.fragment_parent_setting, parent, false);
        // A true attachToParent with a null parent throws a NullPointerException at addView.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ParentSettingBinding bind(@NonNull View rootView) {
        // Each lookup records its id first so the error can name the missing view.
        int id;
        missingId: {
            id = R.id.parentSettingCloseBtn;
            ImageView parentSettingCloseBtn = (ImageView) ViewBindings.findChildViewById(rootView, id);
            if (parentSettingCloseBtn == null) {
                break missingId;
            }

            id = R.id.parentSettingTextView;
            AppCompatTextView parentSettingTextView = (AppCompatTextView) ViewBindings.findChildViewById(rootView, id);
            if (parentSettingTextView == null) {
                break missingId;
            }

            id = R.id.parentsettingRecyclerView;
            RecyclerView parentsettingRecyclerView = (RecyclerView) ViewBindings.findChildViewById(rootView, id);
            if (parentsettingRecyclerView == null) {
                break missingId;
            }

            // Reached only when all three lookups succeed; the cast throws ClassCastException if
            // the root element is not a ConstraintLayout.
            return new ParentSettingBinding((ConstraintLayout) rootView, parentSettingCloseBtn,
                    parentSettingTextView, parentsettingRecyclerView);
        }
        // Example: if the close image is found but parentSettingTextView is not, id holds
        // R.id.parentSettingTextView, and the RecyclerView is never looked up.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
