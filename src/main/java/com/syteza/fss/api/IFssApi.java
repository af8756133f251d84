package com.syteza.fss.api;

import java.io.File;
import java.util.List;
import java.util.Map;

/**
 * The file store: a transfer asks the permission server first, then moves the object to or from
 * the object store. Callbacks name the object key where a task id is declared.
 */
public interface IFssApi {

    String uploadFile(String fssId, String realm, String token, String objectName, File file,
                      Map<String, String> userMeta, ProgressCallback callback, boolean resumable);

    String downloadFile(String fssId, String realm, String token, String objectName, String path,
                        ProgressCallback callback);

    void cancelTask(String taskId);

    interface ProgressCallback {
        void onProgress(String taskId, long current, long max);

        void onSuccess(String taskId, FileMeta meta);

        void onError(String taskId, int error, String msg);
    }

    interface ListFilesCallback {
        void onFileListGot(List<FileMeta> list, int pageNo, int pageSize);

        void onError(String taskId, int error, String msg);
    }

    interface DeleteFileCallback {
        void onDeleted();

        void onError(String taskId, int error, String msg);
    }
}
