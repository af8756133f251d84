/*
 * Closes streams while swallowing any failure, and writes a bitmap to a file path. The bitmap
 * writer closes its output stream through closeQuietly in its finally block, so the stream is
 * released whether compression returns or throws.
 */
package com.syteza.notes.utils;

import android.graphics.Bitmap;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Stream helpers.
 */
public class IOUtils {

    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                // Any exception from close is swallowed, not only IOException, so a caller's
                // finally block never raises a second failure.
                closeable.close();
            } catch (Exception e) {
                // ignored
            }
        }
    }

    /**
     * Writes the bitmap to the path as JPEG at the quality given, PNG when the path ends in .png.
     */
    public static boolean io(String path, Bitmap bitmap, int quality) {
        if (path == null || bitmap == null || bitmap.isRecycled()) {
            return false;
        }
        File file = new File(path);
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            // The result of mkdirs is not checked here; if the folder is still missing,
            // FileOutputStream throws and the method returns false.
            parent.mkdirs();
        }
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            // Only a lowercase ".png" ending picks PNG, so "a.PNG" or any other name is written as
            // JPEG.
            Bitmap.CompressFormat format = path.endsWith(".png")
                    ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
            return bitmap.compress(format, quality, out);
        } catch (IOException e) {
            Logger.e("io :: " + e.getMessage());
            return false;
        } finally {
            closeQuietly(out);
        }
    }
}
