/*
 * Exposes the file store through one process-wide instance that passes every upload, download and
 * cancel call straight to a single CloudManagerImpl. getInstance creates that instance lazily with
 * double-checked locking. The returned task id comes back at once, and the grant and the transfer
 * finish later.
 */
package com.syteza.fss.api;

import android.content.Context;

import com.syteza.fss.file.CloudManagerImpl;

import java.io.File;
import java.util.Map;

public class FssCloudApi implements IFssApi {
    /**
     * volatile so the double-checked locking in getInstance hands other threads a fully built
     * instance.
     */
    private static volatile FssCloudApi instance;
    private final CloudManagerImpl manager;

    private FssCloudApi(Context context) {
        // Keeps the application context rather than the caller's, so a passed activity is not held
        // for the life of the process.
        manager = new CloudManagerImpl(context.getApplicationContext());
    }

    public static FssCloudApi getInstance(Context context) {
        if (instance == null) {
            synchronized (FssCloudApi.class) {
                if (instance == null) {
                    // Only the first caller's context is used; later calls get this instance
                    // whatever context they pass.
                    instance = new FssCloudApi(context);
                }
            }
        }
        return instance;
    }

    @Override
    public String uploadFile(String fssId, String realm, String token, String objectName, File file,
                             Map<String, String> userMeta, ProgressCallback callback, boolean resumable) {
        return manager.uploadFile(fssId, realm, token, objectName, file, userMeta, callback, resumable);
    }

    @Override
    public String downloadFile(String fssId, String realm, String token, String objectName, String path,
                               ProgressCallback callback) {
        return manager.downloadFile(fssId, realm, token, objectName, path, callback);
    }

    @Override
    public void cancelTask(String taskId) {
        manager.cancelTask(taskId);
    }
}
