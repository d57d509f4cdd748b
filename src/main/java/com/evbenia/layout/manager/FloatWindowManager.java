/*
 * Puts two overlay windows on top of other apps through the system WindowManager and keeps one
 * app-wide instance of this manager: a logo button on the left edge and a full-width marquee strip
 * at the top. On Android 6.0+ with a target SDK of 23 or more, both show paths first check the
 * draw-over-apps permission; if it is missing they may open the system settings page, then return
 * without adding anything. Layout params are built in the constructor, but the marquee's only once
 * a login activity exists to measure the top inset, so showMarquee retries that step. Each added
 * view goes into views so removeAllViews can detach it. showFloatButton clears all overlays before
 * adding the button, and showState lets onActivityResumed bring the button back.
 */
package com.evbenia.layout.manager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.evbenia.layout.account.TopContentLoader;
import com.evbenia.layout.account.UserInfoLoader;
import com.evbenia.layout.base.DraggableFloatView;
import com.evbenia.layout.bean.ScreenType;
import com.evbenia.layout.bean.TopContentInfo;
import com.evbenia.layout.constant.UrlConfig;
import com.evbenia.layout.floating.LogoFloatView;
import com.evbenia.layout.floating.MarqueeView;
import com.evbenia.layout.main.HXGame;
import com.evbenia.layout.session.UserSession;
import com.evbenia.layout.util.DensityUtil;
import com.evbenia.layout.util.DeviceInfoUtil;
import com.evbenia.layout.util.ToastUtil;
import com.evbenia.layout.util.notch.CutoutUtil;
import com.evbenia.layout.util.notch.NotchUtil;
import com.pudding.log.Logger;
import com.pudding.resloader.ReflectResource;

import java.util.ArrayList;
import java.util.List;

/**
 * 浮窗管理类
 */
public class FloatWindowManager {
    // 浮标
    /**
     * 当前浮点显示的状态，分别为：-1（不显示），1（浮窗显示）
     */
    public static int showState = -1;

    /**
     * Created on the first getInstance call, which also builds both sets of layout params at that
     * moment.
     */
    private static FloatWindowManager instance;

    /**
     * If no user is logged in yet, marqueeLayoutParams stays null here and showMarquee builds it
     * later.
     */
    private FloatWindowManager(){
        initLayoutParams();
        initMarqueeLayoutParams();
    }

    public static FloatWindowManager getInstance() {
        if (instance == null) {
            instance = new FloatWindowManager();
        }
        return instance;
    }

    private LogoFloatView floatButtonView;   // 小悬浮窗口

    private MarqueeView marqueeView;// 顶部跑马灯控件
    private WindowManager mWindowManager; // 定义浮窗管理器
    private WindowManager.LayoutParams layoutParams;//浮窗布局参数
    private WindowManager.LayoutParams marqueeLayoutParams;//顶部跑马灯布局参数
    /**
     * Every view this manager added to the window manager, button and marquee alike, so
     * removeAllViews can detach them in one pass.
     */
    private List<DraggableFloatView> views = new ArrayList<>();
    /**
     * The button window wraps its content and is not focusable, so key input keeps going to the
     * app window beneath it; RGBA_8888 keeps the window translucent.
     */
    private void initLayoutParams() {
        // 浮标
        // 设置浮动窗口参数
        layoutParams = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_PHONE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.RGBA_8888);
        // From Android 8.0 apps may no longer use TYPE_PHONE for overlays and must use
        // TYPE_APPLICATION_OVERLAY instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            //Android 8.0
            layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            layoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
        }
        // With this gravity, the window's x is measured from the left edge and its y from the
        // vertical centre.
        layoutParams.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
    }

    /**
     * Runs at most once, and only while logged in; otherwise marqueeLayoutParams stays null.
     */
    private void initMarqueeLayoutParams() {
// 跑马灯
        if(HXGame.isLogin()&&marqueeLayoutParams==null) {
            // A finishing or destroyed activity counts as absent, so the inset is not read from a
            // window that is going away.
            Activity activity = HXGame.getLoginActivity();
            if (activity.isFinishing()) {
                activity = null;
            }
            // isDestroyed 仅在 Android 4.2 及以上可用
            if (null != activity && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && activity.isDestroyed()) {
                activity = null;
            }
            //获取刘海高度
            int topStatusBarHeight = 0;
            try {
                if (null != activity) {
                    // The screen y of the decor view's first child is how far app content starts
                    // below the top edge; if it sits at 88 px, the marquee is placed at y = 88 so
                    // it clears the status bar or notch.
                    View frontView = ((ViewGroup) activity.getWindow().getDecorView()).getChildAt(0);
                    int[] frontLocationOnScreen = new int[2];
                    frontView.getLocationOnScreen(frontLocationOnScreen);
                    topStatusBarHeight = frontLocationOnScreen[1];
                }
            } catch (Exception ex) {
                // A failed measurement is only logged; the height stays 0 and the notch fallbacks
                // below take over.
                Logger.w("顶部跑马灯消息计算刘海屏高度失败：" + ex.getMessage());
            }
            // The vendor notch height is used only in portrait and only when measuring gave 0.
            if (NotchUtil.hasNotch(HXGame.getApplicationContext()) && UrlConfig.screenOrientation == ScreenType.SCREEN_PORT) {
                if (topStatusBarHeight == 0) {
                    topStatusBarHeight = NotchUtil.getNotchHeight(HXGame.getApplicationContext());
                }
            }
            // The display-cutout height is a second fallback, reached only if both earlier steps
            // left the height at 0.
            if (CutoutUtil.hasNotch(HXGame.getApplicationContext()) && UrlConfig.screenOrientation == ScreenType.SCREEN_PORT) {
                if (topStatusBarHeight == 0) {
                    topStatusBarHeight = CutoutUtil.getNotchHeight(HXGame.getApplicationContext());
                }
            }
            // Full width, and a height of MarqueeView.VIEW_HEIGHT dp converted to pixels for this
            // screen's density.
            marqueeLayoutParams = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.MATCH_PARENT,
                    DensityUtil.dip2px(HXGame.getApplicationContext(), MarqueeView.VIEW_HEIGHT),
                    WindowManager.LayoutParams.TYPE_PHONE,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.RGBA_8888);
            // Top gravity makes y the distance down from the top edge, which is where the measured
            // inset is applied.
            marqueeLayoutParams.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
            marqueeLayoutParams.x = 0;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                //Android 8.0
                marqueeLayoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
            } else {
                marqueeLayoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
            }
            // In landscape, or when no inset was found, the strip sits flush at the top.
            if (topStatusBarHeight > 0 && UrlConfig.screenOrientation == ScreenType.SCREEN_PORT) {
                marqueeLayoutParams.y = topStatusBarHeight;
            } else {
                marqueeLayoutParams.y = 0;
            }
        }
    }

    /**
     * topContentInfo is used only when a new MarqueeView is built; while one already exists, later
     * calls just make sure it is attached and do not pass it new content.
     */
    public void showMarquee(Context applicationContext, TopContentInfo topContentInfo) {
        // The runtime overlay permission applies only on Android 6.0+ and only when the app
        // targets API 23 or higher.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && applicationContext.getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.M){
            try {
                if(!Settings.canDrawOverlays(applicationContext)){
                    // Once the HXGame flag is set, later calls skip the settings page and toast
                    // and just return.
                    if(!HXGame.isIsRequestFloatPermission()){
                        HXGame.setIsRequestFloatPermission(true);
                        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + applicationContext.getPackageName()));
                        // An Activity can await the result with request code 1895; any other
                        // context needs FLAG_ACTIVITY_NEW_TASK to start an activity.
                        if (applicationContext instanceof Activity) {
                            ((Activity) applicationContext).startActivityForResult(intent, 1895);
                        } else {
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            applicationContext.startActivity(intent);
                        }
                        ToastUtil.showToastShort(ReflectResource.getInstance(applicationContext).getString("evbenia_permission_hint_float"),applicationContext);
                    }
                    // Without the permission nothing is added, whether or not the settings page
                    // was opened this time.
                    return;
                }
            }catch (Exception e){
                // If the permission check throws, the trace is printed and the code goes on to add
                // the view.
                e.printStackTrace();
            }
        }

        // Covers the case where the constructor ran before login and so left the params null.
        if(marqueeLayoutParams==null){
            initMarqueeLayoutParams();
        }

        if(marqueeView==null){
                marqueeView = new MarqueeView(applicationContext, topContentInfo);
            // The window manager comes from the application context, so it is not tied to any
            // single activity.
            mWindowManager = (WindowManager) applicationContext.getApplicationContext().getSystemService(applicationContext.WINDOW_SERVICE);
        }
        // A view with no parent is not attached; adding it a second time would make the window
        // manager throw.
        if (marqueeView.getParent() == null) {
            marqueeView.setParams(marqueeLayoutParams);
            mWindowManager.addView(marqueeView, marqueeLayoutParams);
            views.add(marqueeView);
        }
    }


    /**
     * Only detaches the view; the views list is unchanged. mWindowManager must already have been
     * set by an earlier show call.
     */
    public void removeView(DraggableFloatView view) {
        if (view.getParent() != null) {
            mWindowManager.removeView(view);
        }
    }

    /**
     * After this, both references are null, so the next show call builds fresh views.
     */
    public void removeAllViews() {
        for (DraggableFloatView view : views) {
            if (view != null) {
                removeView(view);
            }
        }
        views.clear();
        floatButtonView = null;
        marqueeView = null;
    }

    /**
     * The marquee stays in views; removeView's parent check makes a later removeAllViews skip it.
     */
    public void removeMarquee() {
        if (marqueeView != null) {
            removeView(marqueeView);
            marqueeView = null;
        }
    }

    /**
     * 监听是否显示浮标
     *
     * @param context 当前的上下文对象
     */
    public void onActivityResumed(Context context) {
        // showState 1 means the button was asked for, so each resume re-adds it while the user is
        // logged in.
        if (HXGame.isLogin()) {
            switch (showState) {
                case 1:
                    showFloatButton(context);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 打开浮窗
     *
     * @param context 当前的上下文对象
     */
    public void showFloatButton(Context context) {
        // Set before the permission check, so even when it returns for a missing permission, the
        // next onActivityResumed (for example after the user comes back from settings) tries
        // again.
        showState = 1;
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && context.getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.M){
            try {
                if(!Settings.canDrawOverlays(context)){
                    if(!HXGame.isIsRequestFloatPermission()){
                        HXGame.setIsRequestFloatPermission(true);
                        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + context.getPackageName()));
                        if (context instanceof Activity) {
                            ((Activity) context).startActivityForResult(intent, 1895);
                        } else {
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(intent);
                        }
                        ToastUtil.showToastShort(ReflectResource.getInstance(context).getString("evbenia_permission_hint_float"),context);
                    }
                    return;
                }
            }catch (Exception e){
                e.printStackTrace();
            }


        }
        // removeAllViews nulls floatButtonView, so each call builds a new LogoFloatView and also
        // drops the marquee.
        removeAllViews();
        // The button needs a session user and the app in the foreground as DeviceInfoUtil reports
        // it; otherwise nothing is re-added.
        if (UserSession.getUserInfo() != null && !DeviceInfoUtil.isBackground(context)) {
            if (floatButtonView == null) {
                floatButtonView = new LogoFloatView(context);
                mWindowManager = (WindowManager) context.getApplicationContext().getSystemService(context.WINDOW_SERVICE);
            }

            if (floatButtonView.getParent() == null) {
                floatButtonView.setParams(layoutParams);
                mWindowManager.addView(floatButtonView, layoutParams);
                views.add(floatButtonView);
            }
            // removeAllViews above also dropped the marquee, so the top announcement is asked for
            // again whenever the button is shown; showMarquee runs only if the server has one.
            new TopContentLoader(context).fetchTopContent(null);
            // The red dot and the tab a tap opens follow the server's news (PointManager).
            new UserInfoLoader(context).fetchUserInfo(null);
        }
    }

}
