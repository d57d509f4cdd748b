package com.pudding.log;

import android.util.Log;

/**
 * Stand-in for the outside logging library. Prints through {@link android.util.Log} while
 * logging is switched on by {@code PUDApi.initLog}.
 */
public class Logger {
    private static final String TAG = "EvbeNia";
    private static boolean enabled = false;

    public static void setEnabled(boolean on) {
        enabled = on;
    }

    public static void v(String msg) {
        if (enabled) Log.v(TAG, String.valueOf(msg));
    }

    public static void d(String msg) {
        if (enabled) Log.d(TAG, String.valueOf(msg));
    }

    public static void i(String msg) {
        if (enabled) Log.i(TAG, String.valueOf(msg));
    }

    public static void w(String msg) {
        if (enabled) Log.w(TAG, String.valueOf(msg));
    }

    public static void e(String msg) {
        if (enabled) Log.e(TAG, String.valueOf(msg));
    }
}
