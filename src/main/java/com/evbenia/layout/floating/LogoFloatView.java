/*
 * Floating logo button that snaps to the nearer horizontal screen edge when a touch ends and,
 * after hideDelay milliseconds, docks itself at an edge with a dimmed, half-hidden image.
 * createContentView measures the screen width once; half of that width then decides left versus
 * right everywhere. A Timer counts down each docking, and its task posts to a Handler so the view
 * changes are made on the handler's looper thread rather than on the timer thread. The countdown
 * starts in onInit, is cancelled on drag start, restarted on touch end and cleared on detach.
 * Badge dots are shown on the side facing into the screen while PointManager reports its container
 * visible, through a callback registered on attach and removed on detach.
 */
package com.evbenia.layout.floating;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.evbenia.layout.base.DraggableFloatView;
import com.evbenia.layout.session.UserSession;
import com.evbenia.layout.callback.function.PointCallBack;
import com.evbenia.layout.manager.ActivityLauncher;
import com.evbenia.layout.manager.PointManager;
import com.evbenia.layout.util.DeviceInfoUtil;
import com.evbenia.layout.util.InputValidator;
import com.pudding.resloader.ReflectResource;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Logo悬浮球
 */
public class LogoFloatView extends DraggableFloatView {

    /**
     * Screen width in pixels, set in createContentView; for example a width of 1080 puts the
     * left/right split at 540.
     */
    private int screenWidth;
    /**
     * 0 is the normal state, 1 docked at the left edge, 2 docked at the right edge.
     */
    private int dockState;

    private ImageView rightPoint;
    private ImageView leftPoint;
    private RelativeLayout contentLayout;
    private ImageView logoImage;

    private View contentView;

    /**
     * At most one pending dock task: every place that starts or stops docking cancels this timer
     * and sets it to null first.
     */
    public Timer timer;
    /**
     * Delay in milliseconds before auto-docking; set to 5000 when the content view is created.
     */
    public long hideDelay;

    /**
     * constructor function
     *
     * @param context context
     */
    public LogoFloatView(Context context) {
        // An application context is rejected, since width lookup and the click handler resolve an
        // Activity from mBaseContext.
        super(context);
        this.dockState = 0;
        if (context.getClass().equals("Application") || context.equals(context.getApplicationContext())) {
            throw new IllegalArgumentException("LogoFloat iew of Context can't be ApplicationContext!!!");
        }
    }

    @Override
    public View createContentView() {
        this.hideDelay = 5000L;
        // The width comes from the Activity's window first; if the context is not an Activity or
        // the width is 0, it falls back to display metrics, taken from resources for an
        // Application and from the resolved Activity's window otherwise.
        if (this.mBaseContext instanceof Activity) {
            this.screenWidth = ((Activity) this.mBaseContext).getWindow().getWindowManager().getDefaultDisplay().getWidth();
        }
        if (this.screenWidth <= 0) {
            DisplayMetrics metrics = null;
            if ((this.mBaseContext instanceof Application)) {
                metrics = this.mBaseContext.getApplicationContext().getResources().getDisplayMetrics();
            } else {
                metrics = new DisplayMetrics();
                DeviceInfoUtil.getActivity(this.mBaseContext).getWindowManager().getDefaultDisplay().getMetrics(metrics);
            }
            this.screenWidth = metrics.widthPixels;
        }
        this.contentView = ReflectResource.getInstance(this.mBaseContext).getLayoutView("evbenia_floatview_logo");
        initViews(this.contentView);
        initListener();
        return this.contentView;
    }

    private void initViews(View view) {
        this.leftPoint = (ImageView) ReflectResource.getInstance(this.mBaseContext).getWidgetView(view, "evbenia_logo_img_point_left");
        this.rightPoint = (ImageView) ReflectResource.getInstance(this.mBaseContext).getWidgetView(view, "evbenia_logo_img_point_right");
        this.logoImage = (ImageView) ReflectResource.getInstance(this.mBaseContext).getWidgetView(view, "evbenia_logo_tv_float_view");
        // Starts in the normal look: the full logo image and an opaque content layout, which
        // docking changes to a side image and alpha 0.6.
        this.logoImage.setBackgroundDrawable(ReflectResource.getInstance(this.mBaseContext)
                .getDrawable("evbenia_ic_float"));
        this.logoImage.setVisibility(View.VISIBLE);

        this.contentLayout = (RelativeLayout) ReflectResource.getInstance(this.mBaseContext).getWidgetView(view, "evbenia_logo_layout_content");
        this.contentLayout.setVisibility(View.VISIBLE);
        this.contentLayout.setAlpha(1.0F);
    }

    @Override
    public void onInit() {
        super.onInit();
        // Starts the first auto-dock countdown once the base class has finished its setup.
        scheduleAutoDock();
    }

    private void scheduleAutoDock() {
        // Created without a looper argument, so it uses the looper of the thread calling
        // scheduleAutoDock; the TimerTask itself runs on the Timer's own thread.
        final Handler handler = new Handler() {
            @Override
            public void handleMessage(Message message) {
                super.handleMessage(message);
                int[] location = new int[2];
                LogoFloatView.this.getLocationOnScreen(location);
                // Docks left when x is within 10 pixels plus statusBarOffset of the edge; with
                // offset 0, x 8 docks left at 0, and with width 1080, x 600 docks right at 1080,
                // while x 300 changes nothing.
                if (location[0] <=
                        10 + LogoFloatView.this.statusBarOffset) {
                    LogoFloatView.this.dockState = 1;
                    LogoFloatView.this.logoImage.setBackgroundDrawable(ReflectResource.getInstance(LogoFloatView.this.mBaseContext).getDrawable("evbenia_ic_float_hide_left"));
                    LogoFloatView.this.contentLayout.setAlpha(0.6F);
                    LogoFloatView.this.updateX(0);
                } else if (location[0] >
                        LogoFloatView.this.screenWidth / 2) {
                    LogoFloatView.this.dockState = 2;
                    LogoFloatView.this.logoImage.setBackgroundDrawable(ReflectResource.getInstance(LogoFloatView.this.mBaseContext).getDrawable("evbenia_ic_float_hide_right"));
                    LogoFloatView.this.contentLayout.setAlpha(0.6F);
                    LogoFloatView.this.updateX(LogoFloatView.this.screenWidth);
                }
            }
        };
        // Any pending countdown is dropped, so a new touch end restarts the full delay instead of
        // adding a second task.
        if (this.timer != null) {
            this.timer.cancel();
            this.timer = null;
        }
        TimerTask dockTask = new TimerTask() {
            public void run() {
                handler.sendEmptyMessage(0);
            }
        };
        this.timer = new Timer();
        this.timer.schedule(dockTask, this.hideDelay);
    }



    private void initListener() {
        // The badge checks run in a fixed order, so the gift tab wins over HD and HD over message
        // when several are visible.
        this.onClickListener = new OnClickListener() {
            public void onClick(View v) {
                Bundle bundle = null;
                if (PointManager.getInstance().isFirstVisible()) {
                    bundle = new Bundle();
                    bundle.putString("JUMP_TO", "GiftHomeFragment");
                }else if(PointManager.getInstance().isSecondVisible()){
                    bundle = new Bundle();
                    bundle.putString("JUMP_TO","HDHomeFragment");
                }else if(PointManager.getInstance().isThirdVisible()){
                    bundle = new Bundle();
                    bundle.putString("JUMP_TO","MessageHomeFragment");
                }
                // The first tab with a badge (gift, HD, message) is opened; with no badge the
                // bundle stays null and the launcher receives null.
                ActivityLauncher.launch(DeviceInfoUtil.getActivity(LogoFloatView.this.mBaseContext), bundle);
            }
        };
    }

    @Override
    public void onDragEnd() {
        super.onDragEnd();
        // With a logged-in user the normal, opaque logo is restored and dockState reset to 0,
        // whichever half the drag ended in.
        if (UserSession.getUserInfo() != null) {
            if (this.rawX > this.screenWidth / 2) {
                this.dockState = 0;
                this.logoImage.setBackgroundDrawable(ReflectResource.getInstance(this.mBaseContext).getDrawable("evbenia_ic_float"));
                this.contentLayout.setAlpha(1.0F);
            } else {
                this.dockState = 0;
                this.logoImage.setBackgroundDrawable(ReflectResource.getInstance(this.mBaseContext).getDrawable("evbenia_ic_float"));
                this.contentLayout.setAlpha(1.0F);
            }
        }
    }

    @Override
    protected void onDragStart() {
        super.onDragStart();
        // Cancelling the countdown keeps the view from docking while it is being dragged; the look
        // is reset to normal at once.
        if (this.timer != null) {
            this.timer.cancel();
            this.timer = null;
        }
        this.dockState = 0;
        this.logoImage.setBackgroundDrawable(ReflectResource.getInstance(this.mBaseContext).getDrawable("evbenia_ic_float"));
        this.contentLayout.setAlpha(1.0F);
    }

    @Override
    public void onTouchEnd() {
        super.onTouchEnd();
        int[] location = new int[2];
        getLocationOnScreen(location);
        // Snaps to the nearer edge; on the right side the left dot is shown and on the left side
        // the right dot, so the badge always faces into the screen.
        if (location[0] > this.screenWidth / 2) {
            updateX(this.screenWidth);
            if (PointManager.getInstance().isContainerVisible()) {
                this.leftPoint.setVisibility(View.VISIBLE);
                this.rightPoint.setVisibility(View.INVISIBLE);
            } else {
                this.leftPoint.setVisibility(View.INVISIBLE);
                this.rightPoint.setVisibility(View.INVISIBLE);
            }

        } else {
            updateX(0);
            if (PointManager.getInstance().isContainerVisible()) {
                this.leftPoint.setVisibility(View.INVISIBLE);
                this.rightPoint.setVisibility(View.VISIBLE);
            } else {
                this.leftPoint.setVisibility(View.INVISIBLE);
                this.rightPoint.setVisibility(View.INVISIBLE);
            }

        }
        // The dock countdown restarts from zero after every touch.
        scheduleAutoDock();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Uses layoutParams.x when present and rawX otherwise, then applies the same side rule as
        // onTouchEnd.
        float x = this.rawX;
        if (this.layoutParams != null) {
            x = this.layoutParams.x;
        }
        if (x > this.screenWidth / 2) {
            if (PointManager.getInstance().isContainerVisible()) {
                this.leftPoint.setVisibility(View.VISIBLE);
                this.rightPoint.setVisibility(View.INVISIBLE);
            } else {
                this.leftPoint.setVisibility(View.INVISIBLE);
                this.rightPoint.setVisibility(View.INVISIBLE);
            }

        } else if (PointManager.getInstance().isContainerVisible()) {
            this.leftPoint.setVisibility(View.INVISIBLE);
            this.rightPoint.setVisibility(View.VISIBLE);
        } else {
            this.leftPoint.setVisibility(View.INVISIBLE);
            this.rightPoint.setVisibility(View.INVISIBLE);
        }

        // Registered on the PointManager singleton, replacing any earlier callback; hide changes
        // the dots without checking the thread.
        PointManager.getInstance().setContainerCallBack(new PointCallBack() {
            public void hide(final Object data) {
                LogoFloatView.this.leftPoint.setVisibility(View.INVISIBLE);
                LogoFloatView.this.rightPoint.setVisibility(View.INVISIBLE);
            }

            @Override
            public void show(Object data) {
                // Off the main thread, the update is posted to the Activity's UI thread; if
                // mBaseContext is not an Activity, the call does nothing.
                if (InputValidator.isMainThread()) {
                    float x = LogoFloatView.this.rawX;
                    if (LogoFloatView.this.layoutParams != null) {
                        x = LogoFloatView.this.layoutParams.x;
                    }
                    if (x > LogoFloatView.this.screenWidth / 2) {
                        LogoFloatView.this.leftPoint.setVisibility(View.VISIBLE);
                        LogoFloatView.this.rightPoint.setVisibility(View.INVISIBLE);
                    } else {
                        LogoFloatView.this.leftPoint.setVisibility(View.INVISIBLE);
                        LogoFloatView.this.rightPoint.setVisibility(View.VISIBLE);
                    }

                } else if (LogoFloatView.this.mBaseContext instanceof Activity) {

                    ((Activity) LogoFloatView.this.mBaseContext).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            float x = LogoFloatView.this.rawX;
                            if (LogoFloatView.this.layoutParams != null) {
                                x = LogoFloatView.this.layoutParams.x;
                            }
                            if (x > LogoFloatView.this.screenWidth / 2) {
                                LogoFloatView.this.leftPoint.setVisibility(View.VISIBLE);
                                LogoFloatView.this.rightPoint.setVisibility(View.INVISIBLE);
                            } else {
                                LogoFloatView.this.leftPoint.setVisibility(View.INVISIBLE);
                                LogoFloatView.this.rightPoint.setVisibility(View.VISIBLE);
                            }


                        }
                    });
                }
            }
        });
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops any pending dock and unregisters the callback, so the singleton no longer refers
        // to this detached view.
        super.onDetachedFromWindow();
        if (this.timer != null) {
            this.timer.cancel();
            this.timer = null;
        }
        PointManager.getInstance().setContainerCallBack(null);

    }
}
