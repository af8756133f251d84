package com.calrorix.android.contacts.common.util;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

/**
 * Opens the newest copy of a data file: the one an update put in the app's files folder, else
 * the one shipped in the assets. Null when neither exists.
 */
public class NovoFileUtil {
    public static InputStream openLatestInputFile(Context context, String fileName) {
        return openLatestInputFile(context, null, fileName);
    }

    public static InputStream openLatestInputFile(Context context, String folder, String fileName) {
        String relative = folder == null || folder.isEmpty() ? fileName : folder + File.separator + fileName;
        try {
            File updated = new File(context.getFilesDir(), relative);
            if (updated.isFile()) {
                return new FileInputStream(updated);
            }
            return context.getAssets().open(relative);
        } catch (Exception e) {
            return null;
        }
    }
}
