/*
 * Writes to the Android log: debug at debug level, log at info level.
 */
package v1;

import android.util.Log;

public class LogHelper {
    public static void debug(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void log(String tag, String msg) {
        Log.i(tag, msg);
    }
}
