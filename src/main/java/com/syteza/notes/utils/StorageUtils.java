/*
 * Decides, through reflection on the platform's hidden volume and disk classes, whether the
 * primary external storage directory sits on an SD card disk.
 */
package com.syteza.notes.utils;

import android.content.Context;
import android.os.Environment;
import android.os.storage.StorageManager;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;

/**
 * @desc 与存储空间相关工具类
 */

public class StorageUtils {

    private StorageUtils() {}

    public static boolean isExternalStorageDirectoryOutSd(Context context) {
        File defaultPath = Environment.getExternalStorageDirectory();
        Logger.d("isExternalStorageDirectoryOutSd: defaultPath : " + defaultPath);
        StorageManager storageManager = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
        if (storageManager == null) {
            Logger.e("StorageManager is null");
            return false;
        }
        try {
            // Classes and methods are looked up by name; a failed lookup or invocation is printed
            // and the method returns false.
            Class<?> volumeInfoClazz = Class.forName("android.os.storage.VolumeInfo");
            Class<?> diskInfoClazz = Class.forName("android.os.storage.DiskInfo");
            Method getVolumes = storageManager.getClass().getMethod("getVolumes");
            Method getPathMethod = volumeInfoClazz.getMethod("getPath");
            Method getDiskMethod = volumeInfoClazz.getMethod("getDisk");
            Method isSd = diskInfoClazz.getMethod("isSd");
            List volumes = (List) getVolumes.invoke(storageManager);
            if (volumes == null) {
                return false;
            }
            // Returns true at the first volume whose disk reports isSd and whose path equals the
            // external storage directory string exactly; volumes without a path or disk are passed
            // over.
            for (int i = 0; i < volumes.size(); i++) {
                Object volumeInfo = volumes.get(i);
                File path = (File) getPathMethod.invoke(volumeInfo);
                if (path == null) {
                    continue;
                }
                String pathStr = path.getPath();
                Object diskInfo = getDiskMethod.invoke(volumeInfo);
                if (diskInfo != null && (boolean) isSd.invoke(diskInfo) && pathStr.equals(defaultPath.getPath())) {
                    return true;
                }
            }
        } catch (ClassNotFoundException | NoSuchMethodException
                | InvocationTargetException | IllegalAccessException e) {
            e.printStackTrace();
        }
        return false;
    }
}
