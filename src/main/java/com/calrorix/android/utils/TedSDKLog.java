package com.calrorix.android.utils;

import android.util.Log;

/**
 * The SDK's log: Android log lines under one prefix; begin and end mark a method's run.
 */
public class TedSDKLog {
    private static final String PREFIX = "TedSDK-";

    public static void d(String tag, String msg) {
        Log.d(PREFIX + tag, String.valueOf(msg));
    }

    public static void w(String tag, String msg) {
        Log.w(PREFIX + tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(PREFIX + tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg, Throwable tr) {
        Log.e(PREFIX + tag, String.valueOf(msg), tr);
    }

    public static void begin(String tag) {
        d(tag, "begin");
    }

    public static void end(String tag) {
        d(tag, "end");
    }
}
