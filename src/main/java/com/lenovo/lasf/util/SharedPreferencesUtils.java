/*
 * Helpers that take a Context and read or write one key of the lasf_settings file, fetching the
 * preferences object afresh on each call.
 */
package com.lenovo.lasf.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Values kept in the speech packages' "lasf_settings" preferences file.
 */
public class SharedPreferencesUtils {
    private static final String SP_NAME = "lasf_settings";

    private static SharedPreferences get(Context context) {
        return context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    public static String getString(Context context, String key, String defValue) {
        return get(context).getString(key, defValue);
    }

    public static long getLong(Context context, String key, long defValue) {
        return get(context).getLong(key, defValue);
    }

    /**
     * apply updates the in-memory values at once and writes to disk in the background, so a read
     * right after sees the new value, but no success flag is returned.
     */
    public static void saveLong(Context context, String key, long value) {
        get(context).edit().putLong(key, value).apply();
    }

    public static void saveString(Context context, String key, String value) {
        get(context).edit().putString(key, value).apply();
    }
}
