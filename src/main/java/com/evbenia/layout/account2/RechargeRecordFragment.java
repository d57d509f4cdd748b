/*
 * Shows recharge records in a pull-to-refresh list, one page at a time. A refresh, including the
 * one autoRefresh starts, reaches onRefresh and loads page 1, which replaces the list; load-more
 * asks for page + 1 and appends to it. Both go through load. Its callback always closes the
 * layout's indicator. Then, only on code 1 while the fragment is still added, it updates records,
 * page and the load-more switch. onDestroy cancels the loader's task.
 */
package com.evbenia.layout.account2;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evbenia.layout.account.UserCenterLoader;
import com.evbenia.layout.adapter.PayRecordAdapter;
import com.evbenia.layout.base.BaseFragment;
import com.evbenia.layout.bean.PayRecord;
import com.evbenia.layout.widget.refresh.OnRefreshListener;
import com.evbenia.layout.widget.refresh.PullToRefreshLayout;
import com.evbenia.layout.widget.refresh.PullableListView;
import com.pudding.resloader.ReflectResource;

import java.util.ArrayList;

/**
 * Recharge records, page by page: the first page on open, the next one whenever the list is
 * scrolled to its end, until the server returns an empty page.
 */
public class RechargeRecordFragment extends BaseFragment implements OnRefreshListener {

    /**
     * Backing list shared with the adapter: it is changed in place and the adapter is told
     * afterwards, never replaced.
     */
    private final ArrayList<PayRecord> records = new ArrayList<PayRecord>();
    private PayRecordAdapter adapter;
    private PullableListView listView;
    private TextView emptyView;
    private UserCenterLoader loader;
    /**
     * The last page loaded; 0 before the first.
     */
    private int page = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ReflectResource res = ReflectResource.getInstance(getActivity());
        View contentView = inflatePage("evbenia_fragment_uc_list", "evbenia_uc_title_record");
        emptyView = (TextView) res.getWidgetView(contentView, "evbenia_uc_tv_empty");
        listView = (PullableListView) res.getWidgetView(contentView, "evbenia_uc_list");
        adapter = new PayRecordAdapter(records, getActivity());
        listView.setAdapter(adapter);
        loader = new UserCenterLoader(getActivity());
        PullToRefreshLayout refreshLayout = (PullToRefreshLayout) res.getWidgetView(contentView, "evbenia_uc_refresh");
        refreshLayout.setOnRefreshListener(this);
        // Called after the listener is set, so the refresh it starts arrives at onRefresh.
        refreshLayout.autoRefresh();
        return contentView;
    }

    @Override
    public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
        load(pullToRefreshLayout, 1);
    }

    @Override
    public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
        // Builds on the last page that loaded, so after a failed load-more the same page is asked
        // for again.
        load(pullToRefreshLayout, page + 1);
    }

    private void load(final PullToRefreshLayout layout, final int nextPage) {
        loader.fetchRechargeRecords(nextPage, (code, data) -> {
            if (nextPage == 1) {
                // The indicator closes even on failure or after detach: 0 for code 1, 1 for any
                // other code.
                layout.refreshFinish(code == 1 ? 0 : 1);
            } else {
                layout.loadmoreFinish(code == 1 ? 0 : 1);
            }
            // Nothing below runs on failure, so records, page and the load-more switch keep their
            // values.
            if (code != 1 || !isAdded()) {
                return;
            }
            ArrayList<PayRecord> pageRecords = (ArrayList<PayRecord>) data;
            if (nextPage == 1) {
                records.clear();
            }
            // Advanced even for an empty page: with page 2 loaded and page 3 empty, page becomes 3
            // and load-more is switched off.
            page = nextPage;
            boolean more = pageRecords != null && !pageRecords.isEmpty();
            if (more) {
                records.addAll(pageRecords);
            }
            listView.setCanLoadMore(more);
            adapter.notifyDataSetChanged();
            emptyView.setVisibility(records.isEmpty() ? View.VISIBLE : View.GONE);
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        loader.cancelTask();
    }
}
