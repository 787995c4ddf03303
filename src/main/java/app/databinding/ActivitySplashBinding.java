/*
 * Holds the splash layout's root ConstraintLayout and the three child views it must contain: an
 * error page, a Lottie animation view and a web view. inflate builds the view tree from the layout
 * resource and passes it to bind. bind looks up each child by id and throws if one is absent, so a
 * returned binding has every field set.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import com.airbnb.lottie.LottieAnimationView;
import com.galredor.edu4k.R;
import com.galredor.edu4k.screen.ErrorPageLayout;

public final class ActivitySplashBinding {
    @NonNull
    private final ConstraintLayout root;

    @NonNull
    public final ErrorPageLayout errorPageLayout;

    @NonNull
    public final LottieAnimationView lottieView;

    @NonNull
    public final WebView webView;

    private ActivitySplashBinding(@NonNull ConstraintLayout rootView, @NonNull ErrorPageLayout errorPageLayout, @NonNull LottieAnimationView lottieView, @NonNull WebView webView) {
        this.root = rootView;
        this.errorPageLayout = errorPageLayout;
        this.lottieView = lottieView;
        this.webView = webView;
    }

    @NonNull
    public ConstraintLayout getRoot() {
        return root;
    }

    @NonNull
    public static ActivitySplashBinding inflate(@NonNull LayoutInflater inflater) {
        // Builds a detached tree: with a null parent and no attach, the caller must add getRoot()
        // to a window or container itself.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivitySplashBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflates without attaching so that bind runs on the new root itself; a given parent only
        // supplies layout params. Passing attachToParent true with a null parent fails at addView.
        View root = inflater.inflate(R.layout.activity_splash, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ActivitySplashBinding bind(@NonNull View rootView) {
        // id is reassigned before each lookup, so when one fails the exception names the first
        // missing view, checked in the order error page, Lottie view, web view.
        int id = R.id.errorPageLayout;
        ErrorPageLayout errorPageLayout = (ErrorPageLayout) ViewBindings.findChildViewById(rootView, id);
        if (errorPageLayout != null) {
            id = R.id.lottieView;
            LottieAnimationView lottieView = (LottieAnimationView) ViewBindings.findChildViewById(rootView, id);
            if (lottieView != null) {
                id = R.id.webView;
                WebView webView = (WebView) ViewBindings.findChildViewById(rootView, id);
                if (webView != null) {
                    // rootView must itself be a ConstraintLayout, or this cast throws
                    // ClassCastException.
                    return new ActivitySplashBinding((ConstraintLayout) rootView, errorPageLayout, lottieView, webView);
                }
            }
        }
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }
}
