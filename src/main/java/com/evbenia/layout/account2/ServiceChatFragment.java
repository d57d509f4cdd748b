/*
 * A WebRechargeFragment for the given URL whose title text is replaced with the service title once
 * the parent has built the view.
 */
package com.evbenia.layout.account2;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pudding.resloader.ReflectResource;

/**
 * The customer-service page (the server's service URL or the fallback chat page): the recharge web
 * page with the service title.
 */
@SuppressLint("ValidFragment")
public class ServiceChatFragment extends WebRechargeFragment {

    public ServiceChatFragment(String url) {
        super(url);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The title widget exists only after the parent inflates the page, so the text is set
        // afterwards.
        View view = super.onCreateView(inflater, container, savedInstanceState);
        ((TextView) ReflectResource.getInstance(getActivity()).getWidgetView(view, "evbenia_cz_tv_account_main_cz_title"))
                .setText(ReflectResource.getInstance(getActivity()).getString("evbenia_uc_title_service"));
        return view;
    }
}
