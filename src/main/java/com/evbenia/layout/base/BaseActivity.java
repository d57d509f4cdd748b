package com.evbenia.layout.base;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Window;
import android.view.WindowManager;

import com.evbenia.layout.activity.OfflineRewardH5Web$PortProxyActivity;
import com.evbenia.layout.bean.ScreenType;
import com.evbenia.layout.constant.UrlConfig;
import com.evbenia.layout.manager.FloatWindowManager;
import com.evbenia.layout.manager.ProxyActivityRegistry;

/**
 * @ClassName: BaseActivity
 * @Description: 所有Activity的基類
 */

public abstract class BaseActivity extends FragmentActivity {
    public String activityCurrentName;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //register to proxy activity collections
        activityCurrentName = ProxyActivityRegistry.getInstance().register(this.getClass().getName(), BaseActivity.this);
        //delete root floatView
        FloatWindowManager.getInstance().removeAllViews();
        // Must run before any content view is set. Subclasses call super.onCreate first, so this
        // precedes their setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (UrlConfig.isFullScreen) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        //set current activity direction
        try {
            // Landscape is forced only when the integration is landscape and this is not the
            // portrait proxy activity. Every other case is locked to portrait.
            if (UrlConfig.screenOrientation == ScreenType.SCREEN_LAND && isMustLandActivity()) {
                //lock direction to landscape
                if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                    // Requested only when not requested yet, so the lock holds even when the
                    // activity already shows in the right orientation.
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                }
            } else {
                //lock direction to portrait
                if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        //delete current activity from proxy activity collections
        ProxyActivityRegistry.getInstance().remove(activityCurrentName);
    }

    /**
     * 是否是横屏接入下必须横屏Activity
     */
    private boolean isMustLandActivity() {
        return !(this instanceof OfflineRewardH5Web$PortProxyActivity);
    }
}
