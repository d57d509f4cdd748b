/*
 * Maps string keys to running Activity instances in one app-wide registry, so pages can be looked
 * up, checked or finished by key. Removing a key or calling finishAll also finishes the activities
 * it drops. isPluginActivityOpen works only when the six plugin pages are registered under their
 * fully qualified class names.
 */
package com.evbenia.layout.manager;

import android.app.Activity;

import com.evbenia.layout.activity.CardPayWeb$GenPluginActivity;
import com.evbenia.layout.activity.OfflineRewardH5Web$PortProxyActivity;
import com.evbenia.layout.activity.OverseasH5Web$GenPluginActivity;
import com.evbenia.layout.activity.PayCenter$DialogPluginActivity;
import com.evbenia.layout.activity.UserCenter$TransPluginActivity;
import com.evbenia.layout.activity.WXGFWeb$GenPluginActivity;

import java.util.HashMap;
import java.util.Set;

/**
 * 记录代理的页面
 */
public class ProxyActivityRegistry {

    private static ProxyActivityRegistry instance = null;

    private ProxyActivityRegistry() {
    }

    /**
     * Filled by the instance initializer below, which runs before the constructor body.
     */
    private HashMap<String, Activity> activityMap = null;

    {
        activityMap = new HashMap<String, Activity>();
    }

    /**
     * Only creation is synchronized; the map itself is read and written without locking.
     */
    public synchronized static ProxyActivityRegistry getInstance() {
        if (instance == null) {
            instance = new ProxyActivityRegistry();
        }
        return instance;
    }

    /**
     * A second put under the same key replaces the earlier activity without finishing it; the key
     * is returned unchanged.
     */
    public String register(String key, Activity activity) {
        activityMap.put(key, activity);
        return key;
    }

    /**
     * Skips null entries and activities already finishing, so finish is not called twice.
     */
    private final void finishActivity(Activity activity) {
        if (activity != null) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
    }

    /**
     * Finishes every registered activity, then empties the map.
     */
    public void finishAll() {
        Set<String> keys = activityMap.keySet();
        for (String key : keys) {
            finishActivity(activityMap.get(key));
        }
        activityMap.clear();
    }

    /**
     * True if any one of the six plugin pages is registered under its class name.
     */
    public boolean isPluginActivityOpen() {
        return contains(OfflineRewardH5Web$PortProxyActivity.class.getName())
                || contains(CardPayWeb$GenPluginActivity.class.getName())
                || contains(OverseasH5Web$GenPluginActivity.class.getName())
                || contains(UserCenter$TransPluginActivity.class.getName())
                || contains(PayCenter$DialogPluginActivity.class.getName())
                || contains(WXGFWeb$GenPluginActivity.class.getName());
    }

    public Activity getActivity(String key) {
        return activityMap.get(key);
    }

    public boolean contains(String key) {
        return activityMap.containsKey(key);
    }

    /**
     * Removing also finishes the activity; an unknown key yields null, which finishActivity
     * ignores.
     */
    public void remove(String key) {
        Activity activity = activityMap.remove(key);
        finishActivity(activity);
    }

}
