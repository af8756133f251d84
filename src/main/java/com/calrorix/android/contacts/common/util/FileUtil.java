/*
 * Small file-system helpers on java.io.File that report failure as false or an empty list instead
 * of throwing.
 */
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
        // listFiles gives null when dir is not a readable folder, which leaves the list empty.
        File[] files = new File(dir).listFiles();
        if (files != null) {
            for (File file : files) {
                // The extension comes without its dot: "cfg" takes "a.cfg" but not "a.cfg.bak",
                // and subfolders are skipped.
                if (file.isFile() && file.getName().endsWith("." + extension)) {
                    names.add(file.getName());
                }
            }
        }
        return names;
    }

    public static boolean copyFile(File from, File to) {
        // The target is overwritten, and any IOException from opening, reading or writing yields
        // false; both streams are closed either way.
        try (java.io.InputStream in = new java.io.FileInputStream(from);
             java.io.OutputStream out = new java.io.FileOutputStream(to)) {
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
            return true;
        } catch (java.io.IOException e) {
            return false;
        }
    }

    public static boolean deleteFile(File file) {
        return file != null && file.delete();
    }

    public static boolean removeFile(String path) {
        File file = new File(path);
        // False for a folder or a missing path; folders go through removeDir.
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
                // Children go first because File.delete fails on a non-empty folder; their results
                // are not checked, so a child left behind shows up as false from the parent's
                // delete.
                delete(child);
            }
        }
        return file.delete();
    }
}
