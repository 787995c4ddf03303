/*
 * Binds the web view activity layout and sends taps on its back button to the view model's
 * handleBackNavigation. The constructor maps the inflated tree into a slot array, hands the slots
 * to the base class and marks everything dirty. executeBindings later attaches the click listener.
 * A 64-bit dirty mask, guarded by this instance's lock, records pending work: value 1 for a new
 * view model, value 2 for a full invalidation.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import app.ui.WebViewActivityBase;

import com.galredor.edu4k.R;
import com.galredor.edu4k.screen.ConnectivityErrorPageLayout;
import com.galredor.edu4k.screen.ErrorPageLayout;

import app.callback.ClickHandler;

public class ActivityWebviewAltBindingImpl extends ActivityWebviewBinding implements ClickHandler.ClickListener {

    /**
     * Maps view ids to slots in the binding array: slots 2 to 5 hold the web view, frame layout,
     * error page and connectivity error page. Slot 0 is the root and slot 1 the back button, which
     * is not listed here.
     */
    @Nullable
    private static final SparseIntArray sViewsWithIds;

    @NonNull
    private final ConstraintLayout mboundView0;

    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.webView, 2);
        sViewsWithIds.put(R.id.frameLayout, 3);
        sViewsWithIds.put(R.id.errorPageLayout, 4);
        sViewsWithIds.put(R.id.connectivityErrorPageLayout, 5);
    }

    /**
     * Starts at -1, all bits set, so the binding reports pending work until its first
     * executeBindings pass.
     */
    private long mDirtyFlags = -1;

    public ActivityWebviewAltBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root
                , ViewDataBinding.mapBindings(bindingComponent, root, 6
                        , null, sViewsWithIds));
    }

    private ActivityWebviewAltBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
                , (ImageView) bindings[1]
                , (ConnectivityErrorPageLayout) bindings[5]
                , (ErrorPageLayout) bindings[4]
                , (FrameLayout) bindings[3]
                , (WebView) bindings[2]
        );
        this.backButton.setTag(null);
        this.mboundView0 = (ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        // Registers this binding on the root view so it can later be looked up from that view.
        setRootTag(root);
        // Source id 1 is handed to the ClickHandler; onClick ignores the id it gets back.
        mCallback0 = new ClickHandler(this, 1);
        // Schedules the first pass, which attaches the back button listener.
        invalidateAll();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (mDirtyFlags != 0) return true;
        }
        return false;
    }

    public void invalidateAll() {
        synchronized (this) {
            // Overwrites rather than ORs, so a pending view-model bit is dropped; bit 2 alone is
            // enough for executeBindings to redo its work.
            mDirtyFlags = 2;
        }
        requestRebind();
    }

    @Override
    public void setViewModel(@Nullable WebViewActivityBase ViewModel) {
        this.mViewModel = ViewModel;
        synchronized (this) {
            // Only bit 1 is set, and executeBindings acts only on bit 2, so a new view model does
            // not reattach the listener. onClick reads mViewModel at tap time, so it sees the
            // change anyway.
            mDirtyFlags |= 1;
        }
        notifyPropertyChanged(1);
        super.requestRebind();
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            // Reads and clears the mask in one locked step, so a bit set from another thread after
            // this point stays set for the next pass.
            dirtyFlags = this.mDirtyFlags;
            this.mDirtyFlags = 0;
        }
        if ((dirtyFlags & 0x2L) != 0) {

            this.backButton.setOnClickListener(this.mCallback0);
        }
    }

    private final View.OnClickListener mCallback0;

    @Override
    public final void onClick(int sourceId, View callbackArg_0) {
        // A tap before any view model is set, or after it is set to null, does nothing.
        WebViewActivityBase viewModel = this.mViewModel;
        // viewModel != null
        boolean viewModelJavaLangObjectNull = (viewModel) != (null);
        if (viewModelJavaLangObjectNull) {

            viewModel.handleBackNavigation();
        }
    }
}
