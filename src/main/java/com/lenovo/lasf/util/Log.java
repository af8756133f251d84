/*
 * Static wrappers around android.util.Log that check the shared logLevel before forwarding.
 * Changing the level with setLogLevel therefore silences or enables the lower levels for every
 * caller in the process at once.
 */
package com.lenovo.lasf.util;

/**
 * Log of the speech packages: a message goes to android.util.Log when its level (the platform's
 * VERBOSE 2 .. ERROR 6) is at least logLevel.
 */
public class Log {
    /**
     * The default is INFO (4), so v and d calls are dropped until setLogLevel lowers the level,
     * for example to DEBUG (3).
     */
    public static int logLevel = android.util.Log.INFO;

    public static void setLogLevel(int level) {
        logLevel = level;
    }

    public static void v(String tag, String msg) {
        // String.valueOf turns a null msg into "null", so the platform log never receives a null
        // message.
        if (logLevel <= android.util.Log.VERBOSE) android.util.Log.v(tag, String.valueOf(msg));
    }

    public static void d(String tag, String msg) {
        if (logLevel <= android.util.Log.DEBUG) android.util.Log.d(tag, String.valueOf(msg));
    }

    public static void d(String tag, String format, Object... args) {
        // Formatting happens only after the level check, so disabled debug lines cost no
        // formatting; a format that does not match its args throws IllegalFormatException.
        if (logLevel <= android.util.Log.DEBUG) android.util.Log.d(tag, String.format(format, args));
    }

    public static void i(String tag, String msg) {
        if (logLevel <= android.util.Log.INFO) android.util.Log.i(tag, String.valueOf(msg));
    }

    public static void w(String tag, String msg) {
        if (logLevel <= android.util.Log.WARN) android.util.Log.w(tag, String.valueOf(msg));
    }

    public static void w(String tag, String msg, Throwable tr) {
        if (logLevel <= android.util.Log.WARN) android.util.Log.w(tag, String.valueOf(msg), tr);
    }

    public static void e(String tag, String msg) {
        if (logLevel <= android.util.Log.ERROR) android.util.Log.e(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg, Throwable tr) {
        if (logLevel <= android.util.Log.ERROR) android.util.Log.e(tag, String.valueOf(msg), tr);
    }
}
