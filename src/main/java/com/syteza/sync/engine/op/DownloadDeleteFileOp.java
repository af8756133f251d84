/*
 * Removes a file that was deleted on the server. On the business handler it deletes the file at
 * mNode.path, notifies the media scanner, deletes the record through DataAccessProxy by mNode.luid
 * and, only on success, marks the mapping as server-deleted.
 */
package com.syteza.sync.engine.op;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.syteza.sync.db.MappingDao;
import com.syteza.sync.engine.DataAccessProxy;
import com.syteza.sync.engine.SyncEngine;
import com.syteza.sync.engine.SyncNode;
import com.syteza.sync.util.SyncLogger;

import java.io.File;

public class DownloadDeleteFileOp extends OpBase {
    private static final String TAG = DownloadDeleteFileOp.class.getSimpleName();

    public DownloadDeleteFileOp(Context context, SyncNode info) {
        super(context, info);
    }

    final void postDo(OpListener l) {
        SyncLogger.debug(TAG, "post do path is " + mNode.path);
        File file = new File(mNode.path);
        if (file.exists()) {
            file.delete();
        }
        // The scan broadcast is sent whether or not a file was there.
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        intent.setData(Uri.fromFile(file));
        mContext.sendBroadcast(intent);

        // On failure 1003 is reported and the mapping stays unmarked, even though the file is
        // already gone.
        if (!DataAccessProxy.getInstance().deleteFile(mNode.luid)) {
            l.onError(1003, "DataAccessProxy op failed");
            return;
        }
        MappingDao.getInstance().markServerDeleted(mNode.luid);
        l.onSuccess();
    }

    @Override
    public void toDo(final OpListener listener) {
        SyncEngine.getBusinessHandler().post(new Runnable() {
            @Override
            public void run() {
                postDo(listener);
            }
        });
    }

    @Override
    public void cancel() {
    }
}
