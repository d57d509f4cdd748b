/*
 * Base for a view shown in its own window through WindowManager that the user can drag with a
 * finger. The constructor attaches to the application context, adds the child from
 * createContentView, measures a horizontal inset from the activity's content layout, then calls
 * onInit. On touch down the view stores the finger's offset inside itself. On each move it
 * repositions the window using screen coordinates corrected for the inset and the status bar. On
 * release, movement under 40 pixels on both axes counts as a click, and anything more is a drag
 * end. layoutParams must be given through setParams before the first move.
 */
package com.evbenia.layout.base;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.evbenia.layout.bean.ScreenType;
import com.evbenia.layout.constant.UrlConfig;
import com.pudding.log.Logger;

import java.lang.reflect.Field;

/**
 * @ClassName: DraggableFloatView
 * @Description: 可拖动的浮动视图基类
 */
public abstract class DraggableFloatView extends RelativeLayout {

    /**
     * The UI windowManager
     */
    protected WindowManager windowManager;
    /**
     * The LayoutParams
     */
    protected WindowManager.LayoutParams layoutParams;
    /**
     * The context
     */
    protected Context mContext;
    /**
     * The context as passed in, cast to Activity to read its decor view; mContext is its
     * application context.
     */
    protected Context mBaseContext;

    /**
     * Finger position inside the view at touch down; subtracting it from screen coordinates keeps
     * the same point of the view under the finger.
     */
    protected float downX;
    protected float downY;
    /**
     * Screen position at touch down, compared with rawX and rawY on release to tell a tap from a
     * drag.
     */
    protected float downRawX;
    protected float downRawY;
    protected float rawX;
    protected float rawY;

    protected OnClickListener onClickListener;


    /**
     * Screen x of the activity's content layout, used in landscape to shift the view's x; 0 when
     * it cannot be read.
     */
    protected int statusBarOffset;

    /**
     * The constructor
     */
    public DraggableFloatView(Context context) {
        // The view and windowManager are built on the application context; only mBaseContext
        // refers to the context passed in.
        super(context.getApplicationContext());
        mContext = context.getApplicationContext();
        mBaseContext = context;
        windowManager = (WindowManager) mContext
                .getSystemService(Context.WINDOW_SERVICE);

        addView(createContentView());
        try {
            // The cast throws when the context is not an Activity, and the catch then leaves the
            // offset at 0.
            ViewGroup decorView = (ViewGroup) ((Activity) mBaseContext).getWindow().getDecorView();
            View contentLayout = decorView.getChildAt(0);
            int[] location = new int[2];
            contentLayout.getLocationOnScreen(location);

            statusBarOffset = location[0];

        } catch (Exception e) {
            Logger.w("计算刘海屏高度失败：" + e.getMessage());
            statusBarOffset = 0;
        }
        onInit();
    }

    /**
     * In landscape, x is shifted left by the inset only while the result stays positive; for
     * example, an offset of 80 turns 300 into 220 but leaves 50 as 50.
     */
    @SuppressLint("NewApi")
    private float adjustX(float x) {
        if (UrlConfig.screenOrientation == ScreenType.SCREEN_LAND) {
            return x - statusBarOffset > 0 ? x - statusBarOffset : x;
        }
        return x;
    }

    @SuppressLint("NewApi")
    private float getAdjustedRawY(MotionEvent event) {
        // In full screen, activities add FLAG_FULLSCREEN, so raw Y is used as is. Otherwise
        // the status bar height is subtracted.
        if (UrlConfig.isFullScreen) {
            return event.getRawY();
        }
        return event.getRawY() - getStatusBarHeight();
    }

    /**
     * Shared by all instances; 0 means not yet read, so a failed lookup is tried again on the next
     * call.
     */
    protected static int cachedStatusBarHeight = 0;

    private int getStatusBarHeight() {
        if (cachedStatusBarHeight == 0) {
            try {
                // Reads the resource id of the platform's status_bar_height dimension by
                // reflection, then converts it to pixels with this view's resources.
                Class<?> cls = Class.forName("com.android.internal.R$dimen");
                Object obj = cls.newInstance();
                Field field = cls.getField("status_bar_height");
                int resourceId = (int) field.get(obj);
                cachedStatusBarHeight = getResources().getDimensionPixelSize(resourceId);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return cachedStatusBarHeight;
    }

    /**
     * Return view's content
     */
    public abstract View createContentView();

    /**
     * Initialize process
     */
    public void onInit() {
    }

    /**
     * Process UpEvent
     */
    public void onTouchEnd() {
    }

    /**
     * Process when touch down
     */
    protected void onDragStart() {
    }

    /**
     * Process after drag
     */
    public void onDragEnd() {
    }

    /**
     * Update view's position
     */
    protected void updateX(int x) {
        // The window manager is updated only once the view is attached; until then the new x just
        // waits in layoutParams.
        layoutParams.x = x;
        if (getParent() != null)
            windowManager.updateViewLayout(this, layoutParams);
    }

    protected void updateY(int y) {
        layoutParams.y = y;
        if (getParent() != null)
            windowManager.updateViewLayout(this, layoutParams);
    }

    /**
     * Update view's position
     */
    protected void updatePosition() {
        // Forces top-left gravity so that x and y are the screen offsets of the view's top-left
        // corner.
        layoutParams.gravity = Gravity.LEFT | Gravity.TOP;
        // The corner goes to the finger position minus the finger's offset inside the view; for
        // example, a finger at raw x 500 that touched 30 px into the view puts the corner at 470
        // in portrait.
        layoutParams.x = (int) (adjustX(rawX) - downX);
        layoutParams.y = (int) (rawY - downY);

        if (getParent() != null)
            windowManager.updateViewLayout(this, layoutParams);
    }

    /**
     * Handle the touch event
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                downX = event.getX();
                downY = event.getY();

                downRawX = event.getRawX();
                // The down position and the current position use the same y adjustment, so the tap
                // test on release compares like with like.
                downRawY = getAdjustedRawY(event);

                rawX = event.getRawX();
                rawY = getAdjustedRawY(event);
                onDragStart();
            }
            break;
            case MotionEvent.ACTION_MOVE: {
                rawX = event.getRawX();
                rawY = getAdjustedRawY(event);
                updatePosition();
            }
            break;
            case MotionEvent.ACTION_UP: {
                // rawX and downRawX are both unadjusted raw x values, so they differ only by real
                // movement; under 40 px on both axes calls onClickListener instead of onDragEnd.
                if ((Math.abs(downRawX - rawX) < 40) && (Math.abs(downRawY - rawY) < 40)) {
                    if (onClickListener != null) {
                        onClickListener.onClick(this);
                    }
                } else {
                    onDragEnd();
                }
                onTouchEnd();
            }
            break;
        }
        // Always consumes the event, so the move and up events of the gesture are delivered here
        // as well.
        return true;
    }

    /**
     * Must be called before the first touch move or update call, since those write straight into
     * these params.
     */
    public void setParams(WindowManager.LayoutParams p) {
        this.layoutParams = p;
    }
}
