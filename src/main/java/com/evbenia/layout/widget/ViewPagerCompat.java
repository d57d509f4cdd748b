/*
 * A plain ViewPager subclass with only the constructor that XML inflation calls.
 */
package com.evbenia.layout.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * The FAQ category pager, inflated from XML and bound to a ViewPageSwitchView.
 */
public class ViewPagerCompat extends ViewPager {

    public ViewPagerCompat(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
