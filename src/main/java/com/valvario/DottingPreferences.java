/*
 * Keeps one long dotting timestamp in a private preferences file, caching the SharedPreferences
 * object in a static field after the first call.
 */
package com.valvario;

import android.content.Context;
import android.content.SharedPreferences;

public class DottingPreferences {
    private static SharedPreferences prefs;

    private static String PREFS_FILE = "txl.bat";

    private static SharedPreferences getPrefs(Context context) {
        if (prefs == null) {
            prefs = context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
        }
        return prefs;
    }

    private static void putLongValue(Context context, String key, long value) {
        SharedPreferences.Editor editor = getPrefs(context).edit();
        editor.putLong(key, value);
        // apply writes to disk in the background, so getLongValue sees the value at once even if
        // it is not on disk yet.
        editor.apply();
    }

    private static long getLongValue(Context context, String key, long def) {
        return getPrefs(context).getLong(key, def);
    }

    private final static String KEY_DOTTING_TIMESTAMP = "dotting_timestamp";

    /**
     * 设置打点信息的时间戳
     */
    public static void setDottingTimestamp(Context context, long timestamp) {
        putLongValue(context, KEY_DOTTING_TIMESTAMP, timestamp);
    }

    /**
     * 获取打点信息的时间戳
     */
    public static long getDottingTimestamp(Context context) {
        // Returns 0 when no timestamp was ever stored.
        return getLongValue(context, KEY_DOTTING_TIMESTAMP, 0);
    }
}
