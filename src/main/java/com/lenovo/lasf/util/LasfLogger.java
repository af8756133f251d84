package com.lenovo.lasf.util;

/**
 * The framework's request log: every line goes to Log with the caller's tag.
 */
public class LasfLogger {

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void w(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void w(String tag, String msg, Throwable tr) {
        Log.w(tag, msg + " " + tr);
    }
}
