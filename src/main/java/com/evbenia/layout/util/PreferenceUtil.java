/*
 * A lazily created singleton wraps the private SharedPreferences file evbenia_prefs. Its load
 * methods return the caller's default for absent keys, and its save methods write synchronously.
 */
package com.evbenia.layout.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The SDK's one preferences store for flags such as "isNoAutoLogin", "user_services_content" and
 * "is_must_version_phone_num".
 */
public class PreferenceUtil {
    private static PreferenceUtil instance;
    private final SharedPreferences prefs;

    private PreferenceUtil(Context context) {
        // Holding the application Context keeps the singleton from holding on to the first
        // Activity passed in.
        prefs = context.getApplicationContext().getSharedPreferences("evbenia_prefs", Context.MODE_PRIVATE);
    }

    public static synchronized PreferenceUtil getInstance(Context context) {
        if (instance == null) {
            instance = new PreferenceUtil(context);
        }
        return instance;
    }

    public boolean loadBooleanKey(String key, boolean defValue) {
        return prefs.getBoolean(key, defValue);
    }

    public void saveBooleanKey(String key, boolean value) {
        // commit writes to disk before it returns, so a later read sees the value, even after the
        // process restarts. It blocks the calling thread while it writes.
        prefs.edit().putBoolean(key, value).commit();
    }

    public int loadIntKey(String key, int defValue) {
        return prefs.getInt(key, defValue);
    }

    public void saveIntKey(String key, int value) {
        prefs.edit().putInt(key, value).commit();
    }
}
