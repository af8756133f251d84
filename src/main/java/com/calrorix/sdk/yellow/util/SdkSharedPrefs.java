/*
 * Reads and writes two values in the private "ted_sdk" preferences file: an SDK version that reads
 * as 0 until set, and an engine flag that reads as null until set. Writes use apply, so a later
 * read in this process sees the new value at once while the disk write finishes in the background.
 */
package com.calrorix.sdk.yellow.util;

import android.content.Context;

/**
 * The SDK's own preferences.
 */
public class SdkSharedPrefs {
    private static final String PREFS = "ted_sdk";
    private static final String KEY_SDK_VERSION = "ted_sdk_version";
    private static final String KEY_PHONE_NUMBER_ENGINE_FLAG = "phone_number_engine_flag";

    public static int getTedSdkVersion(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getInt(KEY_SDK_VERSION, 0);
    }

    public static void setTedSdkVersion(Context context, int version) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putInt(KEY_SDK_VERSION, version).apply();
    }

    public static String getPhoneNumberEngineFlag(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY_PHONE_NUMBER_ENGINE_FLAG, null);
    }

    public static void setPhoneNumberEngineFlag(Context context, String flag) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(KEY_PHONE_NUMBER_ENGINE_FLAG, flag).apply();
    }
}
