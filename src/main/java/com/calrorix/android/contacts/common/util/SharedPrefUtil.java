/*
 * One instance, made on the first getInstance call, reads and writes the ted_sdk preferences.
 */
package com.calrorix.android.contacts.common.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The SDK's own preferences: when the app started, and the crash reports' throttle record.
 */
public class SharedPrefUtil {
    private static SharedPrefUtil instance;
    private final SharedPreferences prefs;

    private SharedPrefUtil(Context context) {
        prefs = context.getSharedPreferences("ted_sdk", Context.MODE_PRIVATE);
        // Written only when the key is missing, so it keeps the first start across later launches
        // and instances.
        if (!prefs.contains("app_start_time")) {
            prefs.edit().putLong("app_start_time", System.currentTimeMillis()).apply();
        }
    }

    public static synchronized SharedPrefUtil getInstance(Context context) {
        if (instance == null) {
            // Only the first caller's context is used; later contexts are ignored.
            instance = new SharedPrefUtil(context.getApplicationContext() != null ? context.getApplicationContext() : context);
        }
        return instance;
    }

    public long getAppStartTime() {
        return prefs.getLong("app_start_time", 0);
    }

    public String getCollectionControlJson() {
        return prefs.getString("collection_control", null);
    }

    public boolean setCollectionControlJson(String json) {
        // commit writes at once and returns whether it succeeded, unlike the apply used for the
        // start time.
        return prefs.edit().putString("collection_control", json).commit();
    }
}
