package com.syteza.sync.util;

import android.util.Log;

/**
 * Log output of the sync engine; debug lines are written only while saveDebugLog is on.
 */
public class SyncLogger {
    private static final String PREFIX = "XUISync-";
    private static volatile boolean debug = false;

    public static void setDebug(boolean on) {
        debug = on;
    }

    public static void debug(String tag, String msg) {
        if (debug) {
            Log.d(PREFIX + tag, msg);
        }
    }

    public static void info(String tag, String msg) {
        Log.i(PREFIX + tag, msg);
    }
}
