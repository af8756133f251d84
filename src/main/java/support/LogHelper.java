/*
 * Writes messages to the Android log at info level under the given tag.
 */
package support;

import android.util.Log;

public class LogHelper {
    public static void log(String tag, String msg) {
        Log.i(tag, msg);
    }
}
