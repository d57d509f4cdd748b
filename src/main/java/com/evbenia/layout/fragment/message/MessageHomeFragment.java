/*
 * Lists the player's messages and keeps their read state up to date. onCreateView sets up the
 * read-all action, the list and its tap handler, and two loaders, then calls onRefresh to fetch
 * the list. A tap marks the row read locally and pushes MessageInfoFragment. Read all tells the
 * server, updates PointManager, and reloads the list. onDestroy cancels both loaders' tasks.
 */
package com.evbenia.layout.fragment.message;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.evbenia.layout.account.UserCenterLoader;
import com.evbenia.layout.activity.UserCenter$TransPluginActivity;
import com.evbenia.layout.adapter.MessageAdapter;
import com.evbenia.layout.base.BaseFragment;
import com.evbenia.layout.bean.MessageInfoBean;
import com.evbenia.layout.manager.PointManager;
import com.pudding.resloader.ReflectResource;

import java.util.ArrayList;

/**
 * Home of the message tab: the player's messages with their read state. A tap opens the detail
 * (which reads the message); the title action marks every message read.
 */
public class MessageHomeFragment extends BaseFragment {

    private TextView emptyView;
    private MessageAdapter adapter;
    private UserCenterLoader listLoader;
    private UserCenterLoader readLoader;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ReflectResource res = ReflectResource.getInstance(getActivity());
        View contentView = inflatePage("evbenia_fragment_uc_list", "evbenia_uc_title_message");
        // As the tab's first page it has nothing to go back to, so its back arrow is hidden.
        res.getWidgetView(contentView, "evbenia_uc_iv_back").setVisibility(View.GONE);
        TextView readAllView = (TextView) res.getWidgetView(contentView, "evbenia_uc_tv_action");
        readAllView.setText(res.getString("evbenia_uc_read_all"));
        readAllView.setVisibility(View.VISIBLE);
        // readLoader is created further down, before the view is returned, so it exists by the
        // time the action can be tapped.
        readAllView.setOnClickListener(v -> readLoader.readAllMessages((code, data) -> {
            if (code == 1 && isAdded()) {
                // PointManager.updateThird(false) is called only after the server confirms. The
                // list is then fetched again so that every row shows the server's read state.
                PointManager.getInstance().updateThird(false);
                onRefresh();
            }
        }));
        emptyView = (TextView) res.getWidgetView(contentView, "evbenia_uc_tv_empty");
        ListView listView = (ListView) res.getWidgetView(contentView, "evbenia_uc_list");
        adapter = new MessageAdapter(getActivity(), null);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener((parent, view, position, id) -> {
            MessageInfoBean message = (MessageInfoBean) adapter.getItem(position);
            // Opening the detail reads the message on the server; the row shows it read at once.
            message.setIs_no_view(1);
            adapter.notifyDataSetChanged();
            ((UserCenter$TransPluginActivity) getActivity()).goChildFragmentForword(new MessageInfoFragment(message));
        });
        listLoader = new UserCenterLoader(getActivity());
        // A separate loader keeps the read-all request apart from list fetches, so onDestroy
        // cancels each on its own.
        readLoader = new UserCenterLoader(getActivity());
        onRefresh();
        return contentView;
    }

    @Override
    public void onRefresh() {
        listLoader.fetchMessageList((code, data) -> {
            // Only a successful answer, while the fragment is still added, replaces the adapter's
            // data and toggles the empty text.
            if (code == 1 && isAdded()) {
                ArrayList<MessageInfoBean> messages = (ArrayList<MessageInfoBean>) data;
                adapter.setMessages(messages);
                emptyView.setVisibility(messages == null || messages.isEmpty() ? View.VISIBLE : View.GONE);
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        listLoader.cancelTask();
        readLoader.cancelTask();
    }
}
