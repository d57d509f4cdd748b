/*
 * Tracks one request at a time through a state field shared with PullableListView. autoRefresh and
 * loadMore set the state before they call out. The finish methods put it back to INIT, and only
 * then is the next load-more let through.
 */
package com.evbenia.layout.widget.refresh;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Holds a list (a PullableListView anywhere inside it) and runs its refresh and load-more
 * requests. It has no pull gesture: a refresh starts with autoRefresh(), and more is loaded when
 * the PullableListView inside is scrolled to its end. getState() is 2 (REFRESHING) from
 * autoRefresh() until refreshFinish, 4 (LOADING) from a load-more until loadmoreFinish, and 0
 * (INIT) otherwise. The result codes given to the finish calls (0 ok, 1 failed) and the message
 * are not shown: this layout has no header or footer to show them on.
 */
public class PullToRefreshLayout extends FrameLayout {
    private static final int INIT = 0;
    private static final int REFRESHING = 2;
    private static final int LOADING = 4;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private int state = INIT;
    private OnRefreshListener listener;

    public PullToRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        this.listener = listener;
    }

    public int getState() {
        return state;
    }

    /**
     * Enters REFRESHING at once and tells the listener later, on the main thread, so a listener
     * set after this call still hears onRefresh.
     */
    public void autoRefresh() {
        // Set before posting, so a load-more triggered in the meantime is refused.
        state = REFRESHING;
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Checked again when the post runs: a refreshFinish before then cancels the call,
                // and with no listener the state stays REFRESHING until refreshFinish.
                if (state == REFRESHING && listener != null) {
                    listener.onRefresh(PullToRefreshLayout.this);
                }
            }
        });
    }

    public void refreshFinish(int result) {
        refreshFinish(result, null);
    }

    public void refreshFinish(int result, String message) {
        // Neither result nor message is read; any finish call returns to INIT, even when no
        // request was running.
        state = INIT;
    }

    public void loadmoreFinish(int result) {
        state = INIT;
    }

    /**
     * Called by the list when it reaches its end while loading more is allowed. Ignored while a
     * refresh or a load-more is running.
     */
    void loadMore() {
        if (state != INIT || listener == null) {
            return;
        }
        state = LOADING;
        // Called synchronously, and the listener must answer with loadmoreFinish, or no later
        // load-more can start.
        listener.onLoadMore(this);
    }
}
