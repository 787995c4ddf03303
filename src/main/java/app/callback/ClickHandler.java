/*
 * Adapts a two-argument listener to View.OnClickListener by fixing a source id at construction, so
 * one listener can serve many views and branch on the id.
 */
package app.callback;

import android.view.View;

/**
 * The click callback a data-binding Impl creates for an {@code android:onClick} expression: it hands
 * each click to the binding with the id of the expression that set it.
 */
public final class ClickHandler implements View.OnClickListener {
    final ClickListener mListener;
    /**
     * Final and set once, so a handler always reports the same id.
     */
    final int mSourceId;

    public ClickHandler(ClickListener listener, int sourceId) {
        mListener = listener;
        mSourceId = sourceId;
    }

    @Override
    public void onClick(View callbackArg_0) {
        mListener.onClick(mSourceId, callbackArg_0);
    }

    public interface ClickListener {
        void onClick(int sourceId, View callbackArg_0);
    }
}
