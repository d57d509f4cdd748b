/*
 * Fills the user center's second page with an empty BaseFragment home and a loadData that does
 * nothing.
 */
package com.evbenia.layout.fragment.hd;

import com.evbenia.layout.base.BaseFragment;
import com.evbenia.layout.base.BaseViewPagerFragment;

/**
 * Page 2 of the user center. The HD tab opens the offline-reward page instead of this page, so it
 * holds an empty home page and has no data to load; it is a BaseViewPagerFragment because the user
 * center treats every page as one.
 */
public class HdMainFragment extends BaseViewPagerFragment {

    @Override
    public BaseFragment createHomeFragment() {
        // A plain BaseFragment is used, so the page shows no content of its own.
        return new BaseFragment();
    }

    @Override
    public void loadData() {
    }
}
