/*
 * Loads the vouchers once, when the view is created, and shows them in a plain list with a new
 * VoucherAdapter for each result. On code 1, a null result counts as an empty list and shows the
 * empty text. On any other code, a non-null result is taken as a message and shown as a toast.
 * onDestroy cancels the loader's task.
 */
package com.evbenia.layout.account2;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.evbenia.layout.account.VoucherLoader;
import com.evbenia.layout.adapter.VoucherAdapter;
import com.evbenia.layout.base.BaseFragment;
import com.evbenia.layout.bean.PayVoucher;
import com.evbenia.layout.constant.UrlConfig;
import com.evbenia.layout.util.ToastUtil;
import com.pudding.resloader.ReflectResource;

import java.util.ArrayList;

/**
 * My vouchers: the player's vouchers for this game, unused, used or expired.
 */
public class VoucherFragment extends BaseFragment {

    private VoucherLoader loader;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ReflectResource res = ReflectResource.getInstance(getActivity());
        View contentView = inflatePage("evbenia_fragment_uc_list", "evbenia_uc_title_voucher");
        final TextView emptyView = (TextView) res.getWidgetView(contentView, "evbenia_uc_tv_empty");
        final ListView listView = (ListView) res.getWidgetView(contentView, "evbenia_uc_list");
        loader = new VoucherLoader(getActivity());
        // HXGame records the game's id as appId; UrlConfig.gameId is never set.
        loader.fetchVouchers(UrlConfig.appId, null, (code, data) -> {
            // A reply that arrives after the fragment was removed is dropped before any view or
            // getActivity() is used.
            if (!isAdded()) {
                return;
            }
            if (code == 1) {
                ArrayList<PayVoucher> vouchers = data != null ? (ArrayList<PayVoucher>) data : new ArrayList<PayVoucher>();
                listView.setAdapter(new VoucherAdapter(getActivity(), vouchers));
                emptyView.setVisibility(vouchers.isEmpty() ? View.VISIBLE : View.GONE);
            } else if (data != null) {
                // The error result is cast to String here, so a failing reply must carry its
                // message as text.
                ToastUtil.showToastShort((String) data, getActivity());
            }
        });
        return contentView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        loader.cancelTask();
    }
}
