package com.valvario;

import android.util.Log;

/**
 * Debug output of the parse timings; each line goes to the log under the file name it belongs to.
 */
public class FileLogger {
    public void write(String fileName, String text) {
        Log.d("FileLogger", fileName + ": " + text);
    }
}
