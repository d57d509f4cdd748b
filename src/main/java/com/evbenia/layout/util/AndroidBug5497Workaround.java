/*
 * Resizes the activity's first content view from a global layout listener so the soft keyboard
 * does not cover it. enable() captures that view and its layout height, then registers the
 * listener. disable() removes the listener and puts the captured height back. Both return early
 * when already in the requested state.
 */
package com.evbenia.layout.util;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

/**
 * Keeps the soft keyboard from covering the activity's content where the window does not resize
 * for it (full-screen windows): while enabled, when the keyboard takes more than a quarter of the
 * screen the content view is made as tall as the visible frame, and when it goes the content gets
 * its own height back. disable() stops this and restores the height.
 */
public class AndroidBug5497Workaround {
    private final Activity activity;
    private View content;
    /**
     * The layout-param height, which may be MATCH_PARENT or WRAP_CONTENT rather than pixels; it is
     * restored whenever the keyboard is down.
     */
    private int originalHeight;
    private boolean enabled;

    private final ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            Rect rect = new Rect();
            content.getWindowVisibleDisplayFrame(rect);
            int screenHeight = content.getRootView().getHeight();
            ViewGroup.LayoutParams params = content.getLayoutParams();
            // Example: a 1920 px root view with a visible frame ending at 1100 leaves an 820 px
            // gap. That is more than 480, so the content takes the visible frame's height. With no
            // keyboard the gap is about 0, and the original height returns.
            int height = screenHeight - rect.bottom > screenHeight / 4 ? rect.height() : originalHeight;
            // The listener runs after every layout, so requesting layout only when the height
            // changes keeps it from looping.
            if (params.height != height) {
                params.height = height;
                content.requestLayout();
            }
        }
    };

    public AndroidBug5497Workaround(Activity activity) {
        this.activity = activity;
    }

    public void enable() {
        if (enabled) {
            return;
        }
        ViewGroup frame = (ViewGroup) activity.findViewById(android.R.id.content);
        // With no content child, nothing is captured and enabled stays false, so this must run
        // after setContentView.
        if (frame == null || frame.getChildCount() == 0) {
            return;
        }
        content = frame.getChildAt(0);
        originalHeight = content.getLayoutParams().height;
        content.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
        enabled = true;
    }

    public void disable() {
        if (!enabled) {
            return;
        }
        enabled = false;
        content.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
        content.getLayoutParams().height = originalHeight;
        content.requestLayout();
    }
}
