/*
 * Reads and writes longs and booleans in the private lasf_settings file through the static context
 * held by LenovoSTT. That context must be set before any call, or sp() throws
 * NullPointerException.
 */
package com.lenovo.lasf.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.lenovo.lasf.speech.LasfConstant;
import com.lenovo.lasf.speech.LenovoSTT;

/**
 * Values stored in the "lasf_settings" preferences file, using LenovoSTT's context.
 */
public class SPUtil {

    private static SharedPreferences sp() {
        return LenovoSTT.sContext.getSharedPreferences(LasfConstant.SP_NAME, Context.MODE_PRIVATE);
    }

    public static Boolean putLong(String key, long value) {
        // commit writes synchronously and returns whether the write succeeded, boxed as Boolean.
        return sp().edit().putLong(key, value).commit();
    }

    public static Long getLong(String key, long defaultValue) {
        return sp().getLong(key, defaultValue);
    }

    public static boolean getBoolean(String key, boolean defaultValue) {
        return sp().getBoolean(key, defaultValue);
    }
}
