package com.pudding.phone;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * Stand-in for the outside device-id library: one random id per install, kept in the app's
 * preferences.
 */
public class DeviceUtil {
    private static final String PREFS = "pudding_device";
    private static final String KEY = "unique_device_id";

    public static synchronized String getUniqueDeviceId(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String id = prefs.getString(KEY, null);
        if (id == null) {
            id = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString(KEY, id).apply();
        }
        return id;
    }
}
