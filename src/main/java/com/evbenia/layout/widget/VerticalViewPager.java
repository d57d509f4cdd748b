/*
 * Turns ViewPager's horizontal paging into vertical paging. The page transformer cancels each
 * page's horizontal offset and instead moves the page down by its position in page heights. swapXY
 * rescales every touch point onto swapped axes before ViewPager sees it.
 */
package com.evbenia.layout.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A ViewPager that pages vertically: each page is moved from the horizontal slot the pager gives
 * it to a vertical one, and touch events reach the pager with x and y swapped, so a vertical drag
 * pages.
 */
public class VerticalViewPager extends ViewPager {

    public VerticalViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOverScrollMode(OVER_SCROLL_NEVER);
        setPageTransformer(true, new PageTransformer() {
            @Override
            public void transformPage(View page, float position) {
                // Position is the page's offset in pages, so at position 1 the page is moved back
                // by its width and down by its height.
                page.setTranslationX(-position * page.getWidth());
                page.setTranslationY(position * page.getHeight());
            }
        });
    }

    private MotionEvent swapXY(MotionEvent event) {
        float width = getWidth();
        float height = getHeight();
        if (width > 0 && height > 0) {
            // The coordinates are scaled as well as swapped so the point stays inside the view: in
            // a 1080 x 1920 view, y 960 becomes x 540.
            event.setLocation(event.getY() / height * width, event.getX() / width * height);
        }
        return event;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        boolean intercepted = super.onInterceptTouchEvent(swapXY(event));
        // The children get the event with its own coordinates back.
        swapXY(event);
        return intercepted;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(swapXY(event));
    }
}
