/*
 * Base for dialogs that fill the screen with no title bar, no dim and a transparent background.
 * The constructor rejects a context equal to its application context, sets the window features and
 * keeps the context. show() then sizes the window to the screen as reported by DensityUtil and
 * lets it take keyboard input.
 */
package com.evbenia.layout.base;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import com.evbenia.layout.util.DensityUtil;

/**
 * @ClassName: BaseFullScreenDialog
 * @Description: 全屏對話框基類
 */
@SuppressLint("NewApi")
public abstract class BaseFullScreenDialog extends AlertDialog {

    protected Context mContext;

    public BaseFullScreenDialog(Context context) {
        super(context);
        if (context.getClass().equals("Application") || context.equals(context.getApplicationContext())) {
            throw new IllegalArgumentException("BaseFullScreenDialog of Context can't be ApplicationContext!!!");
        }

        // The window feature must be requested before the dialog's content is created, which is
        // why it is requested here and not in onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        mContext = context;
        setCancelable(true);
        setCanceledOnTouchOutside(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void show() {
        super.show();
        // The size is applied after super.show(), once the window is set up, and is measured in
        // pixels from mContext so the dialog spans the whole screen.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.width = DensityUtil.getScreenWidth(mContext);
        lp.height = DensityUtil.getScreenHeight(mContext);
        lp.dimAmount=0.0f;
        getWindow().setAttributes(lp);
        // Clearing both flags lets the window take focus and work with the input method, so edit
        // fields in subclasses can receive typing; SOFT_INPUT_STATE_VISIBLE asks for the keyboard
        // to show.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
    }

}
