/*
 * Sends messages to Android's debug or error log, prefixing each tag with InkParsing--.
 */
package com.prinenor.data;

import android.util.Log;

public class InkLog {
    public static void debug(String tag, String msg) {
        Log.d("InkParsing--" + tag, "" + msg);
    }

    public static void error(String tag, String msg) {
        Log.e("InkParsing--" + tag, "" + msg);
    }
}
