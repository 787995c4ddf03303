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

/**
 * View-binding holder for connectivity_error_page_layout. All five child views are required, and
 * it has only the parent-taking inflate.
 */
public final class ConnectivityErrorPageLayoutBinding {
    @NonNull
    private final ConstraintLayout root;

    @NonNull
    public final ImageView backButton;

    @NonNull
    public final AppCompatTextView retryButton;

    @NonNull
    public final AppCompatTextView errorMessageView;

    @NonNull
    public final LinearLayout lteChangeGroupLayout;

    @NonNull
    public final AppCompatTextView lteStateChangeView;

    private ConnectivityErrorPageLayoutBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView backButton, @NonNull AppCompatTextView retryButton, @NonNull AppCompatTextView errorMessageView, @NonNull LinearLayout lteChangeGroupLayout, @NonNull AppCompatTextView lteStateChangeView) {
        this.root = rootView;
        this.backButton = backButton;
        this.retryButton = retryButton;
        this.errorMessageView = errorMessageView;
        this.lteChangeGroupLayout = lteChangeGroupLayout;
        this.lteStateChangeView = lteStateChangeView;
    }

    @NonNull
    public ConstraintLayout getRoot() {
        return root;
    }

    @NonNull
    public static ConnectivityErrorPageLayoutBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // Passing false keeps the returned view as the inflated root, not the parent. The parent
        // only supplies layout params, and attachToParent needs a non-null parent.
        View root = inflater.inflate(R.layout.connectivity_error_page_layout, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ConnectivityErrorPageLayoutBinding bind(@NonNull View rootView) {
        // The resource ids differ from the field names: backBtnImageView, button,
        // errorMessageTextView, lteConnectivityChangeGroupLayout, lteStateChangeTextView. id
        // always holds the id looked up last, so the exception names the first view that was
        // missing.
        int id = R.id.backBtnImageView;
        ImageView backButton = (ImageView) ViewBindings.findChildViewById(rootView, id);
        if (backButton != null) {
            id = R.id.button;
            AppCompatTextView retryButton = (AppCompatTextView) ViewBindings.findChildViewById(rootView, id);
            if (retryButton != null) {
                id = R.id.errorMessageTextView;
                AppCompatTextView errorMessageView = (AppCompatTextView) ViewBindings.findChildViewById(rootView, id);
                if (errorMessageView != null) {
                    id = R.id.lteConnectivityChangeGroupLayout;
                    LinearLayout lteChangeGroupLayout = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
                    if (lteChangeGroupLayout != null) {
                        id = R.id.lteStateChangeTextView;
                        AppCompatTextView lteStateChangeView = (AppCompatTextView) ViewBindings.findChildViewById(rootView, id);
                        if (lteStateChangeView != null) {
                            // The layout's root must be a ConstraintLayout for this cast to hold.
                            return new ConnectivityErrorPageLayoutBinding((ConstraintLayout) rootView, backButton, retryButton, errorMessageView, lteChangeGroupLayout, lteStateChangeView);
                        }
                    }
                }
            }
        }
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }
}
