package com.calrorix.android.common.update.interf;

import com.calrorix.android.common.update.model.UpdateFileItem;

import java.util.List;

/**
 * Told once a batch of the files it asked for has been downloaded.
 */
public interface OnDownloadListListener {
    void onFilesDownloaded(List<UpdateFileItem> files);
}
