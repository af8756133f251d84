/*
 * Lazily created singleton that registers a download listener with UpdateManager for the files a
 * callback names. It wraps the callback in an UpdateDownloadListener so that the completed
 * downloads are passed back to it.
 */
package com.valvario;

import com.calrorix.android.common.update.model.UpdateFileItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class UpdateFilesDownloader {
    private volatile static UpdateFilesDownloader instance;
    private List<UpdateCallback> listeners;

    private static final String TAG ="ku";

    private UpdateFilesDownloader() {
        listeners = Collections.synchronizedList(new ArrayList<UpdateCallback>());
    }

    public static UpdateFilesDownloader getInstance() {
        if (instance == null) {
            synchronized (UpdateFilesDownloader.class) {
                if (instance == null) {
                    instance = new UpdateFilesDownloader();
                }
            }
        }
        return instance;
    }

    /**
     * 更新
     */
    public void downloadUpdateFiles(final UpdateCallback callback) {
        // The callback must be non-null because its file list is read right away. The list is read
        // once here, so later changes to it are not seen.
        UpdateManager.setDownloadListListener(callback.getUpdateFileList(), new UpdateDownloadListener(this, callback));
    }


    /**
     * Supplies the file names to download and receives the files once they arrive, through
     * UpdateDownloadListener.
     */
    public interface UpdateCallback {
        void onFileDownloadCompleted(List<UpdateFileItem> file);
        List<String> getUpdateFileList();
    }


}
