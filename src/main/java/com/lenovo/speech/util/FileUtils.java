/*
 * Picks app storage directories, preferring external storage, and wraps stream creation, writing
 * and closing so I/O failures are printed instead of thrown. Callers must check for null returns
 * from the directory and stream helpers; the write and close helpers ignore a null stream or null
 * data. getTtsCachePath builds a TTS cache path using the context held by OnlineEngine.
 */
package com.lenovo.speech.util;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.lenovo.speech.OnlineEngine;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class FileUtils {
    /**
     * 取得缓存路径，当系统不存在外部存储或存储不可用时，返回内部缓存路径
     */
    public static File getSafeCacheDir(Context context) {
        boolean externalEnable = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
        // External storage is used when it is mounted or when it is not removable; only removable,
        // unmounted storage falls back to internal. getExternalCacheDir can still return null,
        // which is why getTtsCachePath checks for it.
        if (externalEnable || !Environment.isExternalStorageRemovable()) {
            return context.getExternalCacheDir();
        }
        return context.getCacheDir();
    }

    /**
     * 取得文件存储路径，当系统不存在外部存储或存储不可用时，返回内部文件存储路径
     */
    public static File getSafeFileDir(Context context) {
        boolean externalEnable = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
        if (externalEnable || !Environment.isExternalStorageRemovable()) {
            return context.getExternalFilesDir(null);
        }
        return context.getFilesDir();
    }

    /**
     * 创建一个OutputStream对象
     */
    public static FileOutputStream createOutputStream(String filepath) {
        // A null or empty path returns null instead of throwing.
        if (TextUtils.isEmpty(filepath)) {
            return null;
        }
        try {
            return new FileOutputStream(new File(filepath));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static void writeSilently(OutputStream os, byte[] data) {
        if (os == null || data == null) {
            return;
        }
        // Writes the whole array from offset 0.
        writeSilently(os, data, 0, data.length);
    }

    public static void writeSilently(OutputStream os, byte[] data, int offset, int length) {
        if (os == null || data == null) {
            return;
        }
        try {
            // offset and length are not checked here, and an out-of-range pair throws
            // IndexOutOfBoundsException, which this catch does not handle.
            os.write(data, offset, length);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static void closeSilently(OutputStream os) {
        if (os == null) {
            return;
        }
        try {
            os.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static String getTtsCachePath() {
        File cachedir = getSafeCacheDir(OnlineEngine.getInstance().getContext());
        if (cachedir == null) {
            return null;
        }
        // Only the path string is built here; the directory itself is not created.
        return cachedir.getAbsolutePath() + "/.lasf/tts";
    }
}
