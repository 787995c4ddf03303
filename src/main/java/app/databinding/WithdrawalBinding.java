/*
 * Inflates the fragment_withdrawal layout and keeps typed references to its WebView and its close
 * image. The single-argument inflate delegates to the three-argument one, which hands the root to
 * bind. bind looks up webView and then withdrawalCloseBtn, and throws a NullPointerException
 * naming the first one missing. Otherwise both fields are set and neither is null.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import com.galredor.edu4k.R;

public final class WithdrawalBinding {
    @NonNull
    private final ConstraintLayout rootView;

    /**
     * Only found and held here; loading content and configuring it are left to the caller.
     */
    @NonNull
    public final WebView webView;

    @NonNull
    public final ImageView withdrawalCloseBtn;

    private WithdrawalBinding(@NonNull ConstraintLayout rootView, @NonNull WebView webView,
            @NonNull ImageView withdrawalCloseBtn) {
        this.rootView = rootView;
        this.webView = webView;
        this.withdrawalCloseBtn = withdrawalCloseBtn;
    }

    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static WithdrawalBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static WithdrawalBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // false keeps the returned view the layout's own root for bind; a true attachToParent then
        // needs a non-null parent, or addView throws.
        View root = inflater.inflate(R.layout.fragment_withdrawal, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static WithdrawalBinding bind(@NonNull View rootView) {
        // Each lookup records its id first so the error can name the missing view.
        int id;
        missingId: {
            id = R.id.webView;
            WebView webView = (WebView) ViewBindings.findChildViewById(rootView, id);
            if (webView == null) {
                break missingId;
            }

            id = R.id.withdrawalCloseBtn;
            ImageView withdrawalCloseBtn = (ImageView) ViewBindings.findChildViewById(rootView, id);
            if (withdrawalCloseBtn == null) {
                break missingId;
            }

            return new WithdrawalBinding((ConstraintLayout) rootView, webView, withdrawalCloseBtn);
        }
        // Example: if webView is missing, id holds R.id.webView, so the message names it and
        // withdrawalCloseBtn is never looked up.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
