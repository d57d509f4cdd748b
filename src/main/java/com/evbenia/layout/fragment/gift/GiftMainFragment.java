/*
 * Builds the gift tab from GiftHomeFragment as its home page. loadData reloads that home page's
 * list.
 */
package com.evbenia.layout.fragment.gift;

import com.evbenia.layout.base.BaseFragment;
import com.evbenia.layout.base.BaseViewPagerFragment;

/**
 * The gift tab of the user center: the gift list (GiftHomeFragment) and my gifts pushed from it.
 */
public class GiftMainFragment extends BaseViewPagerFragment {

    @Override
    public BaseFragment createHomeFragment() {
        return new GiftHomeFragment();
    }

    /**
     * 加载活动礼包数据
     */
    @Override
    public void loadData() {
        // onRefresh uses the loader that the home page creates in onCreateView, so it is only
        // called once the home page has a view.
        if (homeFragment != null && homeFragment.getView() != null) {
            homeFragment.onRefresh();
        }
    }
}
