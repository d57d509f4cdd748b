/*
 * A pair of callbacks that receive the calling layout, so one listener can serve several layouts.
 */
package com.evbenia.layout.widget.refresh;

/**
 * Told by a PullToRefreshLayout when its content should be loaded again from the start
 * (onRefresh) or when the next page is wanted (onLoadMore). Each call is answered with
 * refreshFinish or loadmoreFinish.
 */
public interface OnRefreshListener {
    void onRefresh(PullToRefreshLayout pullToRefreshLayout);

    void onLoadMore(PullToRefreshLayout pullToRefreshLayout);
}
