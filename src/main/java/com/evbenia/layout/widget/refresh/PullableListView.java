/*
 * Watches its own scroll callbacks for the moment the last row is fully shown. It then posts a
 * request that walks up its parents to the nearest PullToRefreshLayout and calls its
 * package-private loadMore. Repeated end-of-list callbacks collapse into one pending request. The
 * layout's state decides whether that request is acted on.
 */
package com.evbenia.layout.widget.refresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewParent;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * A ListView inside a PullToRefreshLayout. Whenever it is scrolled (or laid out) so that its last
 * row is fully shown, and loading more is allowed (setCanLoadMore, true at first), it asks the
 * enclosing PullToRefreshLayout for the next page.
 */
public class PullableListView extends ListView {
    private boolean canLoadMore = true;
    private final Runnable loadMore = new Runnable() {
        @Override
        public void run() {
            PullToRefreshLayout layout = findLayout();
            if (layout != null) {
                layout.loadMore();
            }
        }
    };

    public PullableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Posted, so the request starts outside the layout pass that may have called this.
                if (canLoadMore && isAtEnd()) {
                    // Drops a request still pending from an earlier callback, so a burst of scroll
                    // events sends only one.
                    removeCallbacks(loadMore);
                    post(loadMore);
                }
            }
        });
    }

    public void setCanLoadMore(boolean canLoadMore) {
        this.canLoadMore = canLoadMore;
    }

    private boolean isAtEnd() {
        int count = getCount();
        // An empty list never counts as at its end, so an empty first page does not ask for more.
        if (count == 0 || getLastVisiblePosition() != count - 1) {
            return false;
        }
        View last = getChildAt(getChildCount() - 1);
        // The last child must end above the bottom padding: in a 1000 px list with 20 px padding,
        // a row ending at 990 is cut off and does not count.
        return last != null && last.getBottom() <= getHeight() - getPaddingBottom();
    }

    private PullToRefreshLayout findLayout() {
        ViewParent parent = getParent();
        while (parent != null && !(parent instanceof PullToRefreshLayout)) {
            parent = parent.getParent();
        }
        // Null when no PullToRefreshLayout is above, and the run method then drops the request.
        return (PullToRefreshLayout) parent;
    }
}
