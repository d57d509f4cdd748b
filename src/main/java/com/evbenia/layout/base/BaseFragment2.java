/*
 * Builds each page's content view from its layout name through ReflectResource rather than the
 * given inflater, and sends loading dialogs to the DialogManager from getInstance, using the host
 * activity.
 */
package com.evbenia.layout.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evbenia.layout.manager.DialogManager;
import com.pudding.resloader.ReflectResource;

/**
 * Base of the pages that name their layout: onCreateView inflates it into mContentView, which the
 * subclasses read after calling super. The loading dialog shown through showLoading is closed at
 * the latest when the page is destroyed.
 */
public abstract class BaseFragment2 extends Fragment {

    protected View mContentView;

    public abstract String getLayoutName();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflater and container are unused, so getLayoutName must return a name that the
        // resource loader can resolve.
        mContentView = ReflectResource.getInstance(getActivity()).getLayoutView(getLayoutName());
        return mContentView;
    }

    public void showLoading(String msg) {
        // getActivity() is null once the fragment is detached, so call this only while it is
        // attached.
        DialogManager.getInstance().showLoading(getActivity(), msg);
    }

    public void dismissLoading() {
        DialogManager.getInstance().dismissLoading();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        dismissLoading();
    }
}
