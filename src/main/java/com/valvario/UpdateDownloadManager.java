/*
 * Singleton that starts batch file downloads. downloadFiles asks the callback for its URLs and
 * registers a FileListDownloadListener with UpdateManager. That listener later hands the
 * downloaded file items back to the same callback.
 */
package com.valvario;

import com.calrorix.android.common.update.model.UpdateFileItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class UpdateDownloadManager {

    static final String TAG = "or";
    private static volatile UpdateDownloadManager instance;
    private List<FileListCallback> listeners;

    private UpdateDownloadManager() {
        this.listeners = Collections.synchronizedList(new ArrayList<FileListCallback>());
    }

    public static UpdateDownloadManager getInstance() {
        if (null == instance) {
            synchronized (UpdateDownloadManager.class) {
                if (null == instance) {
                    instance = new UpdateDownloadManager();
                }
            }
        }

        return instance;
    }

    public void downloadFiles(FileListCallback callback) {
        List<String> urls = callback.getUrls();

        //使用多文件批量下载
        UpdateManager.setDownloadListListener(urls, new FileListDownloadListener(this, callback));
    }


    /**
     * Implemented by callers: getUrls supplies what to fetch, and onFilesReady receives the
     * downloaded items, which are only delivered when non-empty.
     */
    public interface FileListCallback {

        // 获取需要下载的clist
        public List<String> getUrls();

        public void onFilesReady(List<UpdateFileItem> clist);

    }
}
