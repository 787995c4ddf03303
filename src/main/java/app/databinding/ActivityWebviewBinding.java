/*
 * Abstract data-binding base for the web view activity layout. It holds the back button, the two
 * error pages, the frame layout and the web view, plus the current view model. Storing the model
 * and scheduling a rebind are left to the generated subclass. The static inflate methods build the
 * layout with no parent and return the binding the data binding library creates for it.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import app.ui.WebViewActivityBase;

import com.galredor.edu4k.R;
import com.galredor.edu4k.screen.ConnectivityErrorPageLayout;
import com.galredor.edu4k.screen.ErrorPageLayout;

public abstract class ActivityWebviewBinding extends ViewDataBinding {
    @NonNull
    public final ImageView backButton;

    @NonNull
    public final ConnectivityErrorPageLayout connectivityErrorPageLayout;

    @NonNull
    public final ErrorPageLayout errorPageLayout;

    @NonNull
    public final FrameLayout frameLayout;

    @NonNull
    public final WebView webView;

    /**
     * Null until setViewModel runs, and may be set back to null, so code reading it must check.
     */
    protected WebViewActivityBase mViewModel;

    protected ActivityWebviewBinding(Object _bindingComponent, View _root, int _localFieldCount
            , ImageView backButton, ConnectivityErrorPageLayout connectivityErrorPageLayout, ErrorPageLayout errorPageLayout
            , FrameLayout frameLayout, WebView webView
    ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.backButton = backButton;
        this.connectivityErrorPageLayout = connectivityErrorPageLayout;
        this.errorPageLayout = errorPageLayout;
        this.frameLayout = frameLayout;
        this.webView = webView;
    }

    public abstract void setViewModel(@Nullable WebViewActivityBase viewModel);

    @Nullable
    public WebViewActivityBase getViewModel() {
        return mViewModel;
    }

    @NonNull
    public static ActivityWebviewBinding inflate(@NonNull LayoutInflater inflater) {
        // Uses the library's default DataBindingComponent, which is null when none was set.
        return inflateWithComponent(inflater, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    @NonNull
    public static ActivityWebviewBinding inflateWithComponent(@NonNull LayoutInflater inflater
                                                              , @NonNull Object component) {
        // Null parent and no attach, so the caller attaches getRoot() itself, for example as the
        // activity's content view.
        return ViewDataBinding.inflateInternal(inflater, R.layout.activity_webview, null, false
                , component);
    }
}
