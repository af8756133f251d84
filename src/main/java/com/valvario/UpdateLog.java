/*
 * Thin wrappers over android.util.Log. String.valueOf turns a null message into the text "null",
 * so Log is never handed a null message.
 */
package com.valvario;

import android.util.Log;

/**
 * Log of the update part.
 */
public class UpdateLog {
    public static void logDebug(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void logInfo(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void logError(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void logErrorWithThrowable(String tag, String msg, Throwable tr) {
        Log.e(tag, String.valueOf(msg), tr);
    }
}
