/*
 * Holds the Unity player layout's root ConstraintLayout and its four required children: an error
 * page, a plain background view, a Lottie character animation and a FrameLayout container. inflate
 * builds the tree from the layout resource and hands it to bind. bind resolves every child by id
 * and throws rather than return a partly filled binding.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import com.airbnb.lottie.LottieAnimationView;
import com.galredor.edu4k.R;
import com.galredor.edu4k.screen.ErrorPageLayout;

public final class ActivityUnityPlayerBinding {
    @NonNull
    private final ConstraintLayout root;

    @NonNull
    public final ErrorPageLayout errorPageLayout;

    @NonNull
    public final View splashBackground;

    @NonNull
    public final LottieAnimationView splashCharacter;

    @NonNull
    public final FrameLayout unityLayout;

    private ActivityUnityPlayerBinding(@NonNull ConstraintLayout rootView, @NonNull ErrorPageLayout errorPageLayout, @NonNull View splashBackground, @NonNull LottieAnimationView splashCharacter, @NonNull FrameLayout unityLayout) {
        this.root = rootView;
        this.errorPageLayout = errorPageLayout;
        this.splashBackground = splashBackground;
        this.splashCharacter = splashCharacter;
        this.unityLayout = unityLayout;
    }

    @NonNull
    public ConstraintLayout getRoot() {
        return root;
    }

    @NonNull
    public static ActivityUnityPlayerBinding inflate(@NonNull LayoutInflater inflater) {
        // Detached tree: null parent and no attach, so the caller places getRoot() itself.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityUnityPlayerBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflation never attaches here; when attachToParent is true the root is added explicitly,
        // which requires a non-null parent.
        View root = inflater.inflate(R.layout.activity_unity_player, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ActivityUnityPlayerBinding bind(@NonNull View rootView) {
        // Lookups run in the order error page, background, character, container, and id holds the
        // id being looked up. For example, if only the character view is absent, the exception
        // names splashCharacter.
        int id = R.id.errorPageLayout;
        ErrorPageLayout errorPageLayout = (ErrorPageLayout) ViewBindings.findChildViewById(rootView, id);
        if (errorPageLayout != null) {
            id = R.id.splashBackGround;
            // The background field is found under the id splashBackGround, spelled differently
            // from the field. It needs no cast because the field is typed as View.
            View splashBackground = ViewBindings.findChildViewById(rootView, id);
            if (splashBackground != null) {
                id = R.id.splashCharacter;
                LottieAnimationView splashCharacter = (LottieAnimationView) ViewBindings.findChildViewById(rootView, id);
                if (splashCharacter != null) {
                    id = R.id.unityLayout;
                    FrameLayout unityLayout = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
                    if (unityLayout != null) {
                        // rootView must be a ConstraintLayout or this cast throws
                        // ClassCastException.
                        return new ActivityUnityPlayerBinding((ConstraintLayout) rootView, errorPageLayout, splashBackground, splashCharacter, unityLayout);
                    }
                }
            }
        }
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }
}
