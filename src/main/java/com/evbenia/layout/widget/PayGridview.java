/*
 * Measures the grid at the full height of its content rather than at the height its parent offers.
 */
package com.evbenia.layout.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * A GridView that is as tall as all its rows, so it shows every pay method inside a scrolling
 * parent instead of scrolling on its own.
 */
public class PayGridview extends GridView {

    public PayGridview(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The size is shifted right by 2 because MeasureSpec packs the mode into the top two bits;
        // AT_MOST with this huge bound lets GridView size itself to the sum of its rows.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
    }
}
