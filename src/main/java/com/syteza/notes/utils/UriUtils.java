package com.syteza.notes.utils;

import android.content.Context;
import android.net.Uri;

import java.io.File;

/**
 * Uri helpers.
 */
public class UriUtils {

    /**
     * A file Uri for the path, which the content resolver opens like any other.
     */
    public static Uri getUriFromPath(Context context, String path) {
        return Uri.fromFile(new File(path.trim()));
    }
}
