/*
 * Provides helpers that check whether an active network exists and that create the parent
 * directory of a destination file path.
 */
package com.syteza.sync.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.File;

public class NetworkFileUtil {

    /**
     * True whenever an active NetworkInfo exists; its connected state is not checked. A missing
     * ConnectivityManager gives false.
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivity == null) {
            return false;
        }
        NetworkInfo info = connectivity.getActiveNetworkInfo();
        if (info != null) {
            return true;
        }
        
        return false;
    }

    /**
     * On the notes package named here, a path that lacks the running package name has
     * "com.syteza.notes" replaced by it before the parent directory is made.
     */
    public static boolean ensureParentDirExists(Context ctx, String fullDestFilePath) {
        // The rewrite applies only when the running package matches and the path lacks that
        // package name. A null path skips the rewrite but fails at the substring below.
        if (fullDestFilePath != null && "com.motorola.cn.notes".equalsIgnoreCase(ctx.getPackageName()) && !fullDestFilePath.contains(ctx.getPackageName())) {
            fullDestFilePath = fullDestFilePath.replace("com.syteza.notes", ctx.getPackageName());
        }

        // The parent is everything before the last '/'; for example, "/data/x/notes/a.png" gives
        // "/data/x/notes". The path must contain '/', or substring throws. Returns true if the
        // directory already exists or mkdirs creates it.
        File filePath = new File(fullDestFilePath.substring(0, fullDestFilePath.lastIndexOf("/")));
        if (filePath.exists() || filePath.mkdirs()) {
            return true;
        } else {
            return false;
        }
    }
}
