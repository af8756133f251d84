/*
 * Removes a text that was deleted on the server: DataAccessProxy deletes it by mNode.luid, and
 * only on success is the mapping marked server-deleted; a failure is reported as 1003.
 */
package com.syteza.sync.engine.op;

import android.content.Context;

import com.syteza.sync.db.MappingDao;
import com.syteza.sync.engine.DataAccessProxy;
import com.syteza.sync.engine.SyncEngine;
import com.syteza.sync.engine.SyncNode;
import com.syteza.sync.util.SyncLogger;

public class DownloadDeleteTextOp extends OpBase {

    private static final String TAG = DownloadDeleteTextOp.class.getSimpleName();

    public DownloadDeleteTextOp(Context context, SyncNode info) {
        super(context, info);
    }

    final void postDo(OpListener l) {
    	SyncLogger.debug(TAG, "dwonload delete text op luid is " + mNode.luid);
        if (!DataAccessProxy.getInstance().deleteText(mNode.luid)) {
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
