/*
 * Builds the message tab from MessageHomeFragment as its home page. loadData refreshes that home
 * page's list.
 */
package com.evbenia.layout.fragment.message;

import com.evbenia.layout.base.BaseFragment;
import com.evbenia.layout.base.BaseViewPagerFragment;

/**
 * The message tab of the user center: the message list (MessageHomeFragment) and the message
 * details pushed from it.
 */
public class MessageMainFragment extends BaseViewPagerFragment {

    @Override
    public BaseFragment createHomeFragment() {
        return new MessageHomeFragment();
    }

    /**
     * 加载消息数据
     */
    @Override
    public void loadData() {
        // The view check ensures onCreateView has run, which is what creates the list loader that
        // onRefresh uses.
        if (homeFragment != null && homeFragment.getView() != null) {
            homeFragment.onRefresh();
        }
    }
}
