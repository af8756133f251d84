package com.lenovo.lasf.util;

/**
 * Usage events of the framework (a task started, a result, an error, a cancel), written to the log.
 */
public class EventsTool {

    private static final String TAG = "EventsTool";

    public static void trackEvent(String category, String label, String value, int count) {
        Log.i(TAG, "event " + category + "/" + label + " value=" + value + " count=" + count);
    }

    public static void trackThrowable(Throwable e) {
        Log.w(TAG, "throwable " + e);
    }
}
