/*
 * Holds the default type of 0 and builds the canvas directory path, a fixed suffix under the app's
 * data directory.
 */
package com.prinenor.data;

import android.content.Context;
import android.net.Uri;

import java.io.File;

public class ResourceConstants {
    public static final int defaultType = 0;

    static {
        String fileSeparator = File.separator;
        Uri.parse("content://com.lenovo.styluspen.provider1/note_database");
    }

    public static String getCanvasPath(Context context) {
        return context.getDataDir() + "/styluspen/files/K-LePenCanvas2Ent";
    }
}
