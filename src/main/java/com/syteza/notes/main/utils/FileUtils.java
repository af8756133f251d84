/*
 * Saves a bitmap as a PNG in a "MemoryBank" folder under the public Pictures directory, then asks
 * the media scanner to index the new file.
 */
package com.syteza.notes.main.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;

import com.syteza.notes.utils.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class FileUtils {

    public static void saveBitmap(Context mContext,Bitmap bitmap) {
        File path = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "MemoryBank");
        // mkdirs returns false both when the folder already exists and when creation fails; the
        // fallback mkdir is only one more attempt.
        if (!path.mkdirs()) {
            path.mkdir();
        }
        // Names are stamped to the second, so two saves within the same second share a name and
        // the second one overwrites the first.
        String time = new SimpleDateFormat("yyyyMMdd HH_mm_ss").format(new Date(System.currentTimeMillis()));
        File file = new File(path, "Export_Note_" + time + ".png");
        try {
            FileOutputStream out = new FileOutputStream(file);
            // PNG is lossless, so the quality value of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
            Logger.d("MyDrawRectTask  path: " + file.getPath());
            // Scanning makes the image visible to gallery apps; the completion callback does
            // nothing.
            MediaScannerConnection.scanFile(
                    mContext,
                    new String[]{file.getAbsolutePath()},
                    new String[]{"image/png"},
                    new MediaScannerConnection.OnScanCompletedListener() {
                        @Override
                        public void onScanCompleted(String path, Uri uri) {
                        }
                    });
        } catch (IOException e) {
            // On an I/O error the trace is printed and no scan is requested.
            e.printStackTrace();
        }
    }
}
