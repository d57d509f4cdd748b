/*
 * Lists the gifts the server offers and lets the player claim one by tapping it. onCreateView sets
 * up the title action that pushes GiftFragment, the list and its tap handler, and two loaders. It
 * then calls onRefresh, which fetches the list into the adapter. A tap sends the gift id through
 * getLoader and shows the returned key in a toast. onDestroy cancels both loaders' tasks.
 */
package com.evbenia.layout.fragment.gift;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.evbenia.layout.account.UserCenterLoader;
import com.evbenia.layout.activity.UserCenter$TransPluginActivity;
import com.evbenia.layout.adapter.GiftAdapter;
import com.evbenia.layout.base.BaseFragment;
import com.evbenia.layout.bean.GameGift;
import com.evbenia.layout.util.ToastUtil;
import com.pudding.resloader.ReflectResource;

import java.util.ArrayList;

/**
 * Home of the gift tab: the gifts the server offers. Tapping a gift gets it (the toast shows its
 * code, and it is then listed in my gifts); the title action opens my gifts.
 */
public class GiftHomeFragment extends BaseFragment {

    private TextView emptyView;
    private GiftAdapter adapter;
    private UserCenterLoader listLoader;
    private UserCenterLoader getLoader;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final ReflectResource res = ReflectResource.getInstance(getActivity());
        View contentView = inflatePage("evbenia_fragment_uc_list", "evbenia_uc_title_gift");
        // As the tab's first page it has nothing to go back to, so its back arrow is hidden.
        res.getWidgetView(contentView, "evbenia_uc_iv_back").setVisibility(View.GONE);
        TextView myGiftView = (TextView) res.getWidgetView(contentView, "evbenia_uc_tv_action");
        myGiftView.setText(res.getString("evbenia_uc_title_my_gift"));
        myGiftView.setVisibility(View.VISIBLE);
        // My gifts is pushed as a child page of the user center activity on top of this list.
        myGiftView.setOnClickListener(v -> ((UserCenter$TransPluginActivity) getActivity()).goChildFragmentForword(new GiftFragment()));
        emptyView = (TextView) res.getWidgetView(contentView, "evbenia_uc_tv_empty");
        ListView listView = (ListView) res.getWidgetView(contentView, "evbenia_uc_list");
        adapter = new GiftAdapter(getActivity(), null);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener((parent, view, position, id) -> {
            // Claims go through their own loader, so a claim and a list refresh never share a
            // task; each is cancelled separately in onDestroy.
            getLoader.getGift(((GameGift) adapter.getItem(position)).getGift_id(), (code, data) -> {
                if (code == 1 && isAdded()) {
                    // When the server returns no gift, the toast still shows, with an empty key
                    // filled into the formatted success text.
                    String key = data != null ? ((GameGift) data).getGift_key() : "";
                    ToastUtil.showToastShort(String.format(res.getString("evbenia_uc_gift_get_success"), key), getActivity());
                }
            });
        });
        // The loaders are created after the listeners are attached; a tap can only come once the
        // view is shown, so getLoader exists by then.
        listLoader = new UserCenterLoader(getActivity());
        getLoader = new UserCenterLoader(getActivity());
        // The first load happens here. GiftMainFragment.loadData calls onRefresh again only once
        // the view exists.
        onRefresh();
        return contentView;
    }

    @Override
    public void onRefresh() {
        listLoader.fetchGiftList((code, data) -> {
            // A failed or late answer leaves the current list and empty text unchanged.
            if (code == 1 && isAdded()) {
                ArrayList<GameGift> gifts = (ArrayList<GameGift>) data;
                adapter.setGifts(gifts);
                emptyView.setVisibility(gifts == null || gifts.isEmpty() ? View.VISIBLE : View.GONE);
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        listLoader.cancelTask();
        getLoader.cancelTask();
    }
}
