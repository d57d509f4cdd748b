/*
 * Supplies AccountHomeFragment as the home page of the pager base class, and refreshes that page
 * when asked to reload.
 */
package com.evbenia.layout.account2;

import com.evbenia.layout.base.BaseFragment;
import com.evbenia.layout.base.BaseViewPagerFragment;

/**
 * The account tab of the user center: AccountHomeFragment and the pages pushed from it.
 */
public class AccountMainFragment extends BaseViewPagerFragment {

    @Override
    public BaseFragment createHomeFragment() {
        return new AccountHomeFragment();
    }

    /**
     * 更新用户数据: the home page fetches the user info again.
     */
    @Override
    public void loadData() {
        // Refreshes only when the home page exists and has a view; before its view is created, or
        // after it is gone, the call does nothing.
        if (homeFragment != null && homeFragment.getView() != null) {
            homeFragment.onRefresh();
        }
    }
}
