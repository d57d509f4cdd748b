/*
 * Shows short messages through one cached Toast that uses a custom layout, and can be called from
 * any thread. showToast computes a 24dp bottom offset on the caller's thread, then posts a
 * Runnable to the main looper. Under a shared lock, that Runnable either inflates the layout once
 * and builds the toast, or updates the cached toast's text, duration and gravity. showToastShort
 * forwards with LENGTH_SHORT.
 */
package com.evbenia.layout.util;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.pudding.resloader.ReflectResource;
import com.ylwl.fixpatch.AntilazyLoad;

public class ToastUtil {
    /**
     * Bound to the main looper, so toast work always runs on the UI thread whatever thread calls
     * showToast.
     */
    private static Handler handler = new Handler(Looper.getMainLooper());
    /**
     * A single static toast is reused by every call after the first and is guarded by lock.
     */
    private static Toast toast = null;
    private static Object lock = new Object();
    /**
     * Build.VERSION.SDK is the API level as a string, so parsing it gives the same number as
     * SDK_INT.
     */
    private static int sdkVersion = Integer.parseInt(Build.VERSION.SDK);

    public ToastUtil() {
        if (Boolean.FALSE) {
            System.out.println(AntilazyLoad.class);
        }
    }

    public static void showToast(final Context context, final String message, final int duration) {

        // The dp value is converted before posting, using the caller's context.
        final int yOffset = DensityUtil.dip2px(context, 24.0F);

        handler.post(new Runnable() {
            {
                if (Boolean.FALSE) {
                    System.out.println(AntilazyLoad.class);
                }
            }

            @Override
            public void run() {
                synchronized (lock) {
                    if (toast != null) {
                        // On API 14 and lower, the visible toast is cancelled before it is reused.
                        if (sdkVersion <= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                            toast.cancel();
                        }
                        // The message view is found by its resource name inside the cached toast's
                        // view, so only the text changes.
                        TextView tv = (TextView) ReflectResource.getInstance(context).getWidgetView(toast.getView(), "evbenia_pay_toast_message_tv");
                        tv.setText(message);
                        toast.setDuration(duration);
                        toast.setGravity(Gravity.BOTTOM, 0, yOffset);
                    } else {
                        // The toast is built on the application context, so the static field keeps
                        // no reference to the caller's context.
                        toast = new Toast(context.getApplicationContext());
                        View toastView = ReflectResource.getInstance(context.getApplicationContext()).getLayoutView("evbenia_toast_bg_layout");
                        TextView tv = (TextView) ReflectResource.getInstance(context).getWidgetView(toastView, "evbenia_pay_toast_message_tv");
                        tv.setText(message);
                        toast.setView(toastView);
                        toast.setDuration(duration);
                        toast.setGravity(Gravity.BOTTOM, 0, yOffset);
                    }
                    toast.show();
                }
            }
        });
    }

    /**
     * 显示短Toast
     * @param descrition
     * @param context
     */
    public static void showToastShort(String descrition, Context context){
        showToast(context, descrition, Toast.LENGTH_SHORT);
    }
}
