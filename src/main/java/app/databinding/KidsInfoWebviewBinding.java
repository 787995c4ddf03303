/*
 * Abstract data-binding base for the kids info web view layout, whose web view sits in a
 * LinearLayout inside a ScrollView alongside a back button and two error pages. It holds those six
 * views and the current view model. The generated subclass stores the model and schedules rebinds.
 * The static inflate methods build activity_kids_info_webview with no parent.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import app.ui.WebViewActivityBase;

import com.galredor.edu4k.R;
import com.galredor.edu4k.screen.ConnectivityErrorPageLayout;
import com.galredor.edu4k.screen.ErrorPageLayout;

public abstract class KidsInfoWebviewBinding extends ViewDataBinding {
    @NonNull
    public final ImageView backButton;

    @NonNull
    public final ConnectivityErrorPageLayout connectivityErrorPageLayout;

    @NonNull
    public final ErrorPageLayout errorPageLayout;

    @NonNull
    public final ScrollView scrollView;

    @NonNull
    public final WebView webView;

    @NonNull
    public final LinearLayout webViewLayout;

    /**
     * Null until setViewModel is called; click handling checks it before use.
     */
    protected WebViewActivityBase mViewModel;

    protected KidsInfoWebviewBinding(Object _bindingComponent, View _root, int _localFieldCount
            , ImageView backButton, ConnectivityErrorPageLayout connectivityErrorPageLayout, ErrorPageLayout errorPageLayout
            , ScrollView scrollView, WebView webView, LinearLayout webViewLayout
    ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.backButton = backButton;
        this.connectivityErrorPageLayout = connectivityErrorPageLayout;
        this.errorPageLayout = errorPageLayout;
        this.scrollView = scrollView;
        this.webView = webView;
        this.webViewLayout = webViewLayout;
    }

    public abstract void setViewModel(@Nullable WebViewActivityBase viewModel);

    @Nullable
    public WebViewActivityBase getViewModel() {
        return mViewModel;
    }

    @NonNull
    public static KidsInfoWebviewBinding inflate(@NonNull LayoutInflater inflater) {
        // Falls back to the library's default DataBindingComponent, which may be null.
        return inflateWithComponent(inflater, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    @NonNull
    public static KidsInfoWebviewBinding inflateWithComponent(@NonNull LayoutInflater inflater
                                                              , @NonNull Object component) {
        // Inflates with no parent and without attaching, so the caller is responsible for placing
        // getRoot().
        return ViewDataBinding.inflateInternal(inflater, R.layout.activity_kids_info_webview, null, false
                , component);
    }
}
