/*
 * Pages a ViewPager through a fixed list of views, each view serving as its own page key.
 */
package com.evbenia.layout.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * One page per view of the list, in its order (the FAQ categories).
 */
public class FaqPagerAdapter extends PagerAdapter {
    /**
     * Held by reference, not copied.
     */
    private final ArrayList<? extends View> views;

    public FaqPagerAdapter(ArrayList<? extends View> views) {
        this.views = views;
    }

    @Override
    public int getCount() {
        return views.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The view must have no parent here; destroyItem removes it, so it can be added again when
        // the page comes back.
        View view = views.get(position);
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
