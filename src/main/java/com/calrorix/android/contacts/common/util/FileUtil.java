package com.calrorix.android.contacts.common.util;

import java.io.File;
import java.util.ArrayList;

/**
 * File helpers.
 */
public class FileUtil {
    public static boolean isFileExist(String path) {
        return path != null && new File(path).exists();
    }

    /**
     * The names of the files in a folder that end with the given extension.
     */
    public static ArrayList<String> getFilesNameByExtensionName(String dir, String extension) {
        ArrayList<String> names = new ArrayList<>();
        File[] files = new File(dir).listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isFile() && file.getName().endsWith("." + extension)) {
                    names.add(file.getName());
                }
            }
        }
        return names;
    }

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
