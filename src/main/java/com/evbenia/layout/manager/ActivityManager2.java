/*
 * Provides a lazily created singleton whose three login-flow steps have empty bodies. Callers can
 * invoke them at their usual points without anything happening.
 */
package com.evbenia.layout.manager;

import android.content.Context;

/**
 * The steps of the login flow that its callers name, one method per step. The SDK runs the whole
 * login flow (login, registration, password reset, phone binding) in dialogs over the game's own
 * activity, and its own activities are tracked by ProxyActivityRegistry, which the same callers
 * finish themselves. So no activity is left for these steps to start or finish: the callers do the
 * work around them (float button, closing the dialogs, the game's login or logout callback, which
 * must not fire twice), and the steps themselves do nothing.
 */
public class ActivityManager2 {

    /**
     * Built on the first getInstance call and kept for the life of the process.
     */
    private static ActivityManager2 instance;

    private ActivityManager2() {
    }

    /**
     * synchronized makes sure that concurrent first calls still create only one instance.
     */
    public static synchronized ActivityManager2 getInstance() {
        if (instance == null) {
            instance = new ActivityManager2();
        }
        return instance;
    }

    /** Login succeeded with no phone binding pending; runs right after the float button shows. */
    public void onLogin(Context context) {
    }

    /** Ends the login flow, 1 s after success, once the login dialogs are closed. */
    public void finishLogin(Context context) {
    }

    /** Logout: finishes and forgets the login flow's activities. */
    public void finishAll() {
    }
}
