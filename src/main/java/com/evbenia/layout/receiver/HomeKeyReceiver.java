/*
 * Listens for the system close-dialogs broadcast and, when its reason extra is "homekey", removes
 * every overlay view through FloatWindowManager. The one instance is created lazily and then
 * reused.
 */
package com.evbenia.layout.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.evbenia.layout.manager.FloatWindowManager;

/**
 * Registered once by HXGame.initHomeListener for ACTION_CLOSE_SYSTEM_DIALOGS. On a home-key press
 * the game goes to the background: the SDK's overlay windows (float button, marquee) sit above
 * every app, and FloatWindowManager shows the button only in the foreground, so they are taken
 * down, as HXGame.closeSdkFloatWindow does. showState is kept, so the game's next
 * showSdkFloatWindow brings the button back.
 */
public class HomeKeyReceiver extends BroadcastReceiver {

    private static HomeKeyReceiver instance;

    /**
     * Returns null until getInstance has run, so callers can look for the receiver without
     * creating it.
     */
    public static HomeKeyReceiver getExistingInstance() {
        return instance;
    }

    public static HomeKeyReceiver getInstance() {
        if (instance == null) {
            instance = new HomeKeyReceiver();
        }
        return instance;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Other actions and other reasons are ignored. equals is called on the constant, so a
        // missing action or extra gives false instead of an exception.
        if (Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(intent.getAction())
                && "homekey".equals(intent.getStringExtra("reason"))) {
            FloatWindowManager.getInstance().removeAllViews();
        }
    }
}
