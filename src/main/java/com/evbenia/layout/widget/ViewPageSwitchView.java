/*
 * Keeps a row of equal-width labels in step with a ViewPagerCompat. initData rebuilds the labels,
 * and each tap on a label moves the pager. The pager's page-change listener recolors the labels
 * and forwards pages 0 to 2 to the callback. Colors apply only after refreshText has given at
 * least two of them. Bind the pager before the labels are colored, because updateColors treats
 * page 0 as current while no pager is bound.
 */
package com.evbenia.layout.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A row of labels, one per page of a bound ViewPagerCompat. Tapping a label shows its page; the
 * label of the current page has the first color given to refreshText, the others the second.
 * When page 1, 2 or 3 becomes current the callback hears onPageSelected1, 2 or 3.
 */
public class ViewPageSwitchView extends LinearLayout {
    private ViewPagerCompat viewPager;
    /**
     * Empty at first, so coloring before initData does nothing.
     */
    private TextView[] labels = new TextView[0];
    private int[] colors;
    private OnViewPageSelectChange callBack;

    public interface OnViewPageSelectChange {
        void onPageSelected1();

        void onPageSelected2();

        void onPageSelected3();
    }

    public ViewPageSwitchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void bindViewPager(ViewPagerCompat pager) {
        viewPager = pager;
        // Fires only when the page changes; the first page is colored by initData or refreshText
        // instead.
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updateColors();
                if (callBack == null) {
                    return;
                }
                // Positions past 2 still recolor the labels but reach no callback method.
                if (position == 0) {
                    callBack.onPageSelected1();
                } else if (position == 1) {
                    callBack.onPageSelected2();
                } else if (position == 2) {
                    callBack.onPageSelected3();
                }
            }
        });
    }

    public void initData(String[] titles) {
        removeAllViews();
        labels = new TextView[titles.length];
        for (int i = 0; i < titles.length; i++) {
            // Captured for each label, so every click goes to its own page index.
            final int page = i;
            TextView label = new TextView(getContext());
            label.setText(titles[i]);
            label.setGravity(Gravity.CENTER);
            label.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (viewPager != null) {
                        viewPager.setCurrentItem(page);
                    }
                }
            });
            // A width of 0 with weight 1 shares the row's width equally among all labels.
            addView(label, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
            labels[i] = label;
        }
        updateColors();
    }

    /**
     * @param textColors the current page's label color, then the other labels' color
     */
    public void refreshText(int[] textColors) {
        colors = textColors;
        updateColors();
    }

    public void setClickCallBack(OnViewPageSelectChange callBack) {
        this.callBack = callBack;
    }

    private void updateColors() {
        // A null or one-color array is ignored, and the labels keep their present colors.
        if (colors == null || colors.length < 2) {
            return;
        }
        int current = viewPager == null ? 0 : viewPager.getCurrentItem();
        for (int i = 0; i < labels.length; i++) {
            // With colors {red, gray} and page 1 current, label 1 is red and every other label is
            // gray.
            labels[i].setTextColor(i == current ? colors[0] : colors[1]);
        }
    }
}
