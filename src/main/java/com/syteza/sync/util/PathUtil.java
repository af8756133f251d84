/*
 * Passes the directory check on to NetworkFileUtil and returns its result unchanged.
 */
package com.syteza.sync.util;

import android.content.Context;

public class PathUtil {

    public static boolean ensureParentDirExists(Context ctx, String fullDestFilePath) {
        return NetworkFileUtil.ensureParentDirExists(ctx, fullDestFilePath);
    }
}
