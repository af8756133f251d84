/*
 * Static wrappers over android.util.Log at the debug, info and error levels. Each one passes the
 * message through String.valueOf, so a null message is logged as the text null.
 */
package com.valvario;

import android.util.Log;

/**
 * Log of the yellow-page and dictionary parts.
 */
public class AppLog {
    public static void debug(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void info(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void error(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void error(String tag, String msg, Throwable tr) {
        Log.e(tag, String.valueOf(msg), tr);
    }
}
