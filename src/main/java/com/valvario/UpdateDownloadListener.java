/*
 * Receives the update library's download notification and forwards the downloaded file list to the
 * UpdateCallback it was created with.
 */
package com.valvario;

import com.calrorix.android.common.update.interf.OnDownloadListListener;
import com.calrorix.android.common.update.model.UpdateFileItem;

import java.util.List;

class UpdateDownloadListener implements OnDownloadListListener {
    final UpdateFilesDownloader.UpdateCallback callback;
    final UpdateFilesDownloader manager;
    UpdateDownloadListener(UpdateFilesDownloader manager, UpdateFilesDownloader.UpdateCallback callback) {
        this.manager = manager;
        this.callback = callback;
    }
    @Override
    public void onFilesDownloaded(List<UpdateFileItem> files) {
        // A null or empty list is dropped, so the callback only ever sees at least one file.
        if (files != null && files.size() > 0) {
            StringBuffer buffer = new StringBuffer();
            for (UpdateFileItem item:files) {
                buffer.append(item.getFileName() + "\t");
            }

            // The callback may be null, in which case the notification goes nowhere.
            if (callback != null) {
                callback.onFileDownloadCompleted(files);
            }

        }
    }
}
