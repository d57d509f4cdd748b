/*
 * Lists the gifts the player already holds. onCreateView builds the page with an adapter that has
 * no data, then asks UserCenterLoader for the player's gifts. It fills the adapter and toggles the
 * empty-state text when a successful answer arrives. onDestroy cancels that request.
 */
package com.evbenia.layout.fragment.gift;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.evbenia.layout.account.UserCenterLoader;
import com.evbenia.layout.adapter.MyGiftAdapter;
import com.evbenia.layout.base.BaseFragment;
import com.evbenia.layout.bean.GameGift;
import com.pudding.resloader.ReflectResource;

import java.util.ArrayList;

/**
 * My gifts: the gifts the player has got, each with its code and a copy button.
 */
public class GiftFragment extends BaseFragment {

    private UserCenterLoader loader;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ReflectResource res = ReflectResource.getInstance(getActivity());
        View contentView = inflatePage("evbenia_fragment_uc_list", "evbenia_uc_title_my_gift");
        final TextView emptyView = (TextView) res.getWidgetView(contentView, "evbenia_uc_tv_empty");
        // The adapter starts with no data; the list stays blank until fetchMyGifts answers with 1.
        final MyGiftAdapter adapter = new MyGiftAdapter(getActivity(), null);
        ((ListView) res.getWidgetView(contentView, "evbenia_uc_list")).setAdapter(adapter);
        loader = new UserCenterLoader(getActivity());
        loader.fetchMyGifts((code, data) -> {
            // isAdded guards against an answer that arrives after the fragment has left its
            // activity; the views captured here would then be stale.
            if (code == 1 && isAdded()) {
                ArrayList<GameGift> gifts = (ArrayList<GameGift>) data;
                adapter.setGifts(gifts);
                // The empty text appears for both a null and an empty list, and is hidden
                // otherwise.
                emptyView.setVisibility(gifts == null || gifts.isEmpty() ? View.VISIBLE : View.GONE);
            }
        });
        return contentView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // loader is created in onCreateView, so this relies on onCreateView having run.
        loader.cancelTask();
    }
}
