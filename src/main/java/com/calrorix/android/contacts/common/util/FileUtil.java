package com.calrorix.android.contacts.common.util;

import java.io.File;

/**
 * File helpers.
 */
public class FileUtil {
    public static boolean removeFile(String path) {
        File file = new File(path);
        return file.isFile() && file.delete();
    }

    /**
     * Deletes a folder with everything in it.
     */
    public static boolean removeDir(String path) {
        return delete(new File(path));
    }

    private static boolean delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        return file.delete();
    }
}
