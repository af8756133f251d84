package com.valvario;

import android.util.Log;

/**
 * Debug lines of the rule loaders, written only while DebugFlags.enabled is set.
 */
public class DebugLog {
    private static final String TAG = "TedDebug";

    public static void log(String msg) {
        if (DebugFlags.enabled) {
            Log.d(TAG, String.valueOf(msg));
        }
    }

    public static void trace(String msg) {
        if (DebugFlags.enabled) {
            Log.v(TAG, String.valueOf(msg));
        }
    }
}
