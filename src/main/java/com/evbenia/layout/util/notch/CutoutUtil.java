/*
 * Finds the display cutout for a context and reduces it to its top safe inset, which hasNotch
 * compares against zero. getCutout unwraps ContextWrapper layers to reach an Activity and reads
 * the cutout from its window insets. When there is no Activity, it asks DisplayManager for the
 * default display on API 29 and up. Every path that finds nothing returns null, and getNotchHeight
 * turns that into 0.
 */
package com.evbenia.layout.util.notch;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.hardware.display.DisplayManager;
import android.os.Build;
import android.view.Display;
import android.view.DisplayCutout;
import android.view.WindowInsets;

/**
 * The display cutout (notch) that Android reports from API 28: for an Activity, from its window's
 * root insets; for another context, from the default display (API 29+). Otherwise there is none.
 */
public class CutoutUtil {

    public static boolean hasNotch(Context context) {
        return getNotchHeight(context) > 0;
    }

    /** The height the cutout takes at the top of the screen in px, 0 when none. */
    public static int getNotchHeight(Context context) {
        DisplayCutout cutout = getCutout(context);
        return cutout == null ? 0 : cutout.getSafeInsetTop();
    }

    private static DisplayCutout getCutout(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P || context == null) {
            return null;
        }
        Context base = context;
        // Stops at the first Activity; a context that is not a ContextWrapper ends the loop at
        // once and keeps the original context.
        while (!(base instanceof Activity) && base instanceof ContextWrapper) {
            base = ((ContextWrapper) base).getBaseContext();
        }
        if (base instanceof Activity) {
            // Root insets are null until the decor view is attached to a window, so a call made
            // that early reports no notch.
            WindowInsets insets = ((Activity) base).getWindow().getDecorView().getRootWindowInsets();
            return insets == null ? null : insets.getDisplayCutout();
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            DisplayManager displayManager = (DisplayManager) context.getSystemService(Context.DISPLAY_SERVICE);
            Display display = displayManager == null ? null : displayManager.getDisplay(Display.DEFAULT_DISPLAY);
            return display == null ? null : display.getCutout();
        }
        return null;
    }
}
