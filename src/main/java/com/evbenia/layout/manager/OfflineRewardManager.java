/*
 * Holds one offline-reward URL and, when a new value is accepted, tells the registered callback,
 * if any, to show or hide the reward button.
 */
package com.evbenia.layout.manager;

import android.text.TextUtils;

import com.evbenia.layout.callback.function.OfflineRewardCallBack;

/**
 * 离线奖励浮标管理
 */

public class OfflineRewardManager {
    private static OfflineRewardManager instance;
    private String offlineRewardUrl;
    private OfflineRewardCallBack callBack;

    private OfflineRewardManager() {
    }

    public static OfflineRewardManager getInstance() {
        if (instance == null) {
            instance = new OfflineRewardManager();
        }
        return instance;
    }

    public void setCallBack(OfflineRewardCallBack callBack) {
        this.callBack = callBack;
    }

    public String getOfflineRewardUrl() {
        return offlineRewardUrl;
    }

    public Boolean hasOfflineRewardUrl() {
        // The literal text "null" counts as no URL, just like null or an empty string.
        return !TextUtils.equals(offlineRewardUrl, "null") && !TextUtils.isEmpty(offlineRewardUrl);
    }

    public void setOfflineRewardUrl(String offlineRewardUrl) {
        //当前URL为空但新URL不为空和都为空或者非空，会执行
        if (TextUtils.isEmpty(this.offlineRewardUrl) || !TextUtils.isEmpty(offlineRewardUrl)) {

            this.offlineRewardUrl = offlineRewardUrl;

            if (hasOfflineRewardUrl()) {
                if (callBack != null) {
                    callBack.show();
                }
            } else {
                if (callBack != null) {
                    callBack.hide();
                }
            }


        }
    }
}
