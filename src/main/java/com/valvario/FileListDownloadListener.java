/*
 * Bridges a batch download listener to an UpdateDownloadManager.FileListCallback: when the file
 * list arrives, it logs the file names joined by tabs and passes the same list on to the callback.
 */
package com.valvario;

import com.calrorix.android.common.update.interf.OnDownloadListListener;
import com.calrorix.android.common.update.model.UpdateFileItem;
import com.calrorix.android.utils.TedSDKLog;

import java.util.List;

class FileListDownloadListener implements OnDownloadListListener {

    final UpdateDownloadManager owner;
    final UpdateDownloadManager.FileListCallback callback;

    FileListDownloadListener(UpdateDownloadManager owner, UpdateDownloadManager.FileListCallback callback) {
        this.owner = owner;
        this.callback = callback;
    }

    @Override
    public void onFilesDownloaded(List<UpdateFileItem> sourceList) {
        // A null or empty list is dropped without notice, so the callback only ever receives
        // non-empty lists.
        if (null != sourceList && sourceList.size() > 0) {
            StringBuilder logText = new StringBuilder();
            for (UpdateFileItem item : sourceList) {
                logText.append(item.getFileName()).append("\t");
            }
            TedSDKLog.d(UpdateDownloadManager.TAG, "Download File List: " + logText.toString());

            callback.onFilesReady(sourceList);
        }
    }
}
