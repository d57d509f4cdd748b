/*
 * Keeps the login and channel values in one private SharedPreferences file, reached through a
 * single shared instance. getInstance builds that instance on the first call, using the
 * application context, so later calls return the same object whatever context they pass. Strings
 * and booleans are then read and written under the public key constants.
 */
package com.evbenia.layout.data;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Stored login and channel settings: the last account, the auto-login box, the login switch that
 * HXGame.login reads, and the channel values HXGame.auth keeps between starts.
 */
public class KeyStore {
    public static final String LAST_ACCOUNT_KEY = "last_account";
    public static final String AUTO_LOGIN_KEY = "auto_login";
    public static final String KEY_LOGIN_SWITCH = "login_switch";
    public static final String userIdKey = "USERID";

    private static KeyStore instance;
    private final SharedPreferences prefs;

    private KeyStore(Context context) {
        // The application context is kept rather than the caller's, so the singleton never holds
        // on to a dialog or activity.
        prefs = context.getApplicationContext().getSharedPreferences("evbenia_keystore", Context.MODE_PRIVATE);
    }

    public static synchronized KeyStore getInstance(Context context) {
        if (instance == null) {
            instance = new KeyStore(context);
        }
        return instance;
    }

    /** Returns null when nothing is stored under the key. */
    public String loadKey(String key) {
        // Because the default is null rather than an empty string, callers can tell "never saved"
        // apart from "saved empty".
        return prefs.getString(key, null);
    }

    public void saveKey(String key, String value) {
        // commit writes synchronously and blocks until the value is stored, so the value is on
        // disk when saveKey returns.
        prefs.edit().putString(key, value).commit();
    }

    public boolean loadBooleanKey(String key, boolean defValue) {
        return prefs.getBoolean(key, defValue);
    }

    public void saveBooleanKey(String key, boolean value) {
        prefs.edit().putBoolean(key, value).commit();
    }
}
