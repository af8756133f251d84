/*
 * Writes a message to the Android log at info level under the given tag.
 */
package com.syteza.fss.log;

import android.util.Log;

public class FssLogger {
    public static void log(String tag, String msg) {
        Log.i(tag, msg);
    }
}
