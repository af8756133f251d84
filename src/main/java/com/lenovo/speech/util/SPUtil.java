/*
 * Stores and reads long values in the private "lasf_settings" preferences file, using the context
 * held by OnlineEngine.
 */
package com.lenovo.speech.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.lenovo.speech.OnlineEngine;

public class SPUtil {
    static final String SPNAME = "lasf_settings";
    final static int MODE = Context.MODE_PRIVATE;

    public static Boolean putLong (String key, long value){
        SharedPreferences settings = OnlineEngine.getInstance().getContext().getSharedPreferences(SPNAME, MODE);
        // commit writes synchronously and returns whether the write succeeded.
        return settings.edit().putLong(key,value).commit();
    }

    public static Long getLong(String key,long defaultValue){
        SharedPreferences setting = OnlineEngine.getInstance().getContext().getSharedPreferences(SPNAME, MODE);
        return setting.getLong(key, defaultValue);
    }
}
