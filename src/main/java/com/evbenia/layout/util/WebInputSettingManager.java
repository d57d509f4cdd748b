/*
 * Keeps a stack of keyboard-input modes for a web view and applies whichever mode is on top.
 * setupInputListeners must run first, since it creates the list, the AndroidBug5497Workaround and
 * the SoftKeyBoardListener that the other methods use. setWebInputSetting pushes INPUT_HIDE and
 * resets the workaround. cancelWebInputSetting pops the last entry and calls restoreInputSetting,
 * which applies the new top entry. Each cancel is expected to pair with an earlier set.
 */
package com.evbenia.layout.util;

import android.app.Activity;
import android.widget.Toast;

import com.evbenia.layout.bean.InputSettingInfo;
import com.ylwl.fixpatch.AntilazyLoad;

import java.util.ArrayList;

/**
 * Webview的键盘输入设置管理
 */
public class WebInputSettingManager {
    /**
     * 输入法设置类型
     */
    private static final int INPUT_NORMAL = 0;
    private static final int INPUT_HIDE = 1;
    /**
     * No method here ever pushes INPUT_ADJUST_RESIZE, so only entries passed in from outside could
     * select it.
     */
    private static final int INPUT_ADJUST_RESIZE = 2;

    /**
     * 输入法设置信息列表
     */
    private ArrayList<InputSettingInfo> settingInfos;
    /**
     * 防止软键盘遮挡框架类
     */
    private AndroidBug5497Workaround mAndroidBug5497Workaround;
    /**
     * 软键盘监听类
     */
    private SoftKeyBoardListener mSoftKeyBoardListener;

    public WebInputSettingManager() {
        if (Boolean.FALSE) {
            System.out.println(AntilazyLoad.class);
        }
    }

    /**
     * 注册输入法变化的监听
     *
     * @param activity Activity
     */
    public void setupInputListeners(final Activity activity) {
        settingInfos = new ArrayList<>();
        // The list is seeded with INPUT_NORMAL as the base entry.
        settingInfos.add(new InputSettingInfo(INPUT_NORMAL));

        mAndroidBug5497Workaround = new AndroidBug5497Workaround(activity);
        mSoftKeyBoardListener = new SoftKeyBoardListener(activity);
        //设置软键盘的监听
        mSoftKeyBoardListener.setListener(new SoftKeyBoardListener.OnSoftKeyBoardChangeListener() {
            {
                if (Boolean.FALSE) {
                    System.out.println(AntilazyLoad.class);
                }
            }

            @Override
            public void keyBoardShow(int height) {
                // Both callbacks only show a debug toast with the keyboard height in pixels.
                Toast.makeText(activity, "软键盘显示：" + height, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void keyBoardHide(int height) {
                Toast.makeText(activity, "软键盘隐藏：" + height, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Webview设置输入法
     */
    public void setWebInputSetting() {
        if (mAndroidBug5497Workaround != null && mSoftKeyBoardListener != null) {
            // Disabling and then re-enabling resets the workaround, and the keyboard listener
            // stays stopped.
            mSoftKeyBoardListener.stopListening();
            mAndroidBug5497Workaround.disable();
            mAndroidBug5497Workaround.enable();
        }

        settingInfos.add(new InputSettingInfo(INPUT_HIDE));
    }

    public void cancelWebInputSetting() {
        // For example, [NORMAL, HIDE] becomes [NORMAL], and restore then stops the listener and
        // disables the workaround. Calling this on an empty list throws IndexOutOfBoundsException.
        settingInfos.remove(settingInfos.size() - 1);
        restoreInputSetting();
    }

    /**
     * 恢复最后一次设置的输入法
     */
    private void restoreInputSetting() {
        if (mAndroidBug5497Workaround != null && mSoftKeyBoardListener != null) {
            // If a previous cancel removed the base entry, INPUT_NORMAL is re-added so that a mode
            // always exists.
            if (settingInfos.size() <= 0) {
                //设置普通输入法
                settingInfos.add(new InputSettingInfo(INPUT_NORMAL));
            }

            InputSettingInfo info = null;
            // Both branches read the last element, because index 0 is the last one when the size
            // is 1.
            if (settingInfos.size() == 1) {
                info = settingInfos.get(0);
            } else {
                info = settingInfos.get(settingInfos.size()-1);
            }
            if (info.getCurrentInputSetting() == INPUT_HIDE) {
                mSoftKeyBoardListener.stopListening();
                mAndroidBug5497Workaround.disable();
                mAndroidBug5497Workaround.enable();
            } else if (info.getCurrentInputSetting() == INPUT_ADJUST_RESIZE) {
                mSoftKeyBoardListener.stopListening();
                mAndroidBug5497Workaround.disable();
                mAndroidBug5497Workaround.enable();
                mSoftKeyBoardListener.startListening();
            } else {
                // Normal mode turns off both helpers.
                mSoftKeyBoardListener.stopListening();
                mAndroidBug5497Workaround.disable();
            }
        }
    }
}
