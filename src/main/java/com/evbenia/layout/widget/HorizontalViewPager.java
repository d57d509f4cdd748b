/*
 * A plain ViewPager subclass adding only the constructor that XML inflation calls.
 */
package com.evbenia.layout.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * The horizontal pager of a user-center tab (BaseViewPagerFragment), inflated from XML.
 */
public class HorizontalViewPager extends ViewPager {

    public HorizontalViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
