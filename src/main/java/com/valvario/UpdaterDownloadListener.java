/*
 * Forwards each file item reported as downloaded by the update framework to
 * Updater.handleUpdateItem, together with the Context given at construction, which the listener
 * keeps for its whole lifetime.
 */
package com.valvario;

import android.content.Context;

import com.calrorix.android.common.update.interf.OnDownloadItemListener;
import com.calrorix.android.common.update.model.UpdateFileItem;
import com.calrorix.sdk.yellow.update.Updater;

public final class UpdaterDownloadListener implements OnDownloadItemListener {

    public UpdaterDownloadListener(Context context) {
        this.context = context;
    }

    @Override
    public void onFileDownloaded(UpdateFileItem updatefileitem) {
        Updater.handleUpdateItem(context, updatefileitem);
    }

    final Context context;

}
