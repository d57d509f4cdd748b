/*
 * Switches visibility among its children by index, so the state views must be declared in that
 * order in XML. onFinishInflate runs once the children exist. It wires the retry tap and shows the
 * data view.
 */
package com.evbenia.layout.widget.refresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * Shows one of three states, one child view each, in this order in the layout: child 0 the data
 * (the list), child 1 the no-data view, child 2 the error view. The shown child is visible and the
 * others are gone; the data view shows at first. A tap on the error view asks the retry listener
 * to load again.
 */
public class FaqPullableLinearLayout extends LinearLayout {
    private onRetryListener retryListener;

    public interface onRetryListener {
        void onReTry();
    }

    public FaqPullableLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // A layout with fewer than three children gets no retry tap; show still works and simply
        // matches no child for a missing index.
        if (getChildCount() > 2) {
            getChildAt(2).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (retryListener != null) {
                        retryListener.onReTry();
                    }
                }
            });
        }
        show(0);
    }

    public void setRetryListener(onRetryListener listener) {
        retryListener = listener;
    }

    public void showDataView() {
        show(0);
    }

    public void showNoDataView() {
        show(1);
    }

    public void showErrDataView() {
        show(2);
    }

    private void show(int index) {
        for (int i = 0; i < getChildCount(); i++) {
            // Children past index 2 are always hidden, and every child is hidden for an index that
            // has no child.
            getChildAt(i).setVisibility(i == index ? VISIBLE : GONE);
        }
    }
}
