/*
 * Converts dp to pixels with the display density, reads the screen size from the display metrics,
 * and switches a window to full screen.
 */
package com.evbenia.layout.util;

import android.app.Activity;
import android.content.Context;
import android.view.WindowManager;

/**
 * dp to px conversion and the screen size in px.
 */
public class DensityUtil {

    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds the result: 10 dp at density 2.75 is 27.5 + 0.5 =
        // 28.0, so 28 px.
        return (int) (dpValue * scale + 0.5f);
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * Keeps the activity's window full screen (no status bar), whatever its theme resolves to.
     * Call before setContentView.
     */
    public static void initScreen(Activity activity) {
        // The flag is passed as both value and mask, so only FLAG_FULLSCREEN changes.
        activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }
}
