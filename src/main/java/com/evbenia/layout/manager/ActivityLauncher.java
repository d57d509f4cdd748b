/*
 * Starts the SDK's two activities with explicit intents: the user center, optionally with extras,
 * and the offline-reward web page, given the URL held by OfflineRewardManager.
 */
package com.evbenia.layout.manager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.evbenia.layout.activity.OfflineRewardH5Web$PortProxyActivity;
import com.evbenia.layout.activity.UserCenter$TransPluginActivity;
import com.evbenia.layout.main.HXGame;

/**
 * Starts the user center and the offline-reward (HD) page.
 */
public class ActivityLauncher {

    /**
     * Opens the user center with the given extras (for example "JUMP_TO"), which may be null.
     * Without an Activity the SDK's current context starts it in a new task.
     */
    public static void launch(Activity activity, Bundle extras) {
        // Without an activity, HXGame's context is used, which may not be an activity.
        Context context = activity != null ? activity : HXGame.getContext();
        Intent intent = new Intent(context, UserCenter$TransPluginActivity.class);
        if (extras != null) {
            intent.putExtras(extras);
        }
        if (activity == null) {
            // Android requires FLAG_ACTIVITY_NEW_TASK when an activity is started from a context
            // that is not an activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * Opens the offline-reward page at the URL the server gave with the user info.
     */
    public static void launchHdPage(Activity activity) {
        Intent intent = new Intent(activity, OfflineRewardH5Web$PortProxyActivity.class);
        // The page reads its address from the "html" extra, and it is given whatever URL
        // OfflineRewardManager holds at call time.
        intent.putExtra("html", OfflineRewardManager.getInstance().getOfflineRewardUrl());
        activity.startActivity(intent);
    }
}
