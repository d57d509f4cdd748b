/*
 * Makes every subclass dialog title-less, with a transparent window.
 */
package com.evbenia.layout.base;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;

/**
 * Base of the SDK's Dialog-style dialogs. The layouts draw their own popup, so the window has no
 * title and a transparent background, as in BaseFullScreenDialog. Subclasses keep their own
 * private initView/initListener/initData, which this class must not declare.
 */
public abstract class BaseDialog extends Dialog {

    protected Context mContext;

    public BaseDialog(Context context) {
        super(context);
        mContext = context;
        // Runs in the constructor, before any subclass can call setContentView, since a window
        // feature must be requested before content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }
}
