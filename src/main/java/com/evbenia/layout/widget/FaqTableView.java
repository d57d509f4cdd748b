/*
 * Builds an expandable question list backed by a FaqAdapter and fills it with the category that
 * setQueryType fetches.
 */
package com.evbenia.layout.widget;

import android.content.Context;
import android.widget.ExpandableListView;

import com.evbenia.layout.account.UserCenterLoader;
import com.evbenia.layout.adapter.FaqAdapter;
import com.evbenia.layout.bean.FaqInfoList;

/**
 * The FAQ of one category: each question expands to its answer. setQueryType loads the category
 * ("1", "2" or "3") from the server.
 */
public class FaqTableView extends ExpandableListView {

    private final FaqAdapter adapter;

    public FaqTableView(Context context) {
        super(context);
        // Null removes the default expand/collapse arrow from each group row.
        setGroupIndicator(null);
        adapter = new FaqAdapter(context);
        setAdapter(adapter);
    }

    public void setQueryType(String queryType) {
        new UserCenterLoader(getContext()).fetchFaqList(queryType, (code, data) -> {
            // Only code 1 with non-null data updates the list; any other result leaves the current
            // rows in place.
            if (code == 1 && data != null) {
                adapter.setData(((FaqInfoList) data).getList());
                adapter.notifyDataSetChanged();
            }
        });
    }
}
