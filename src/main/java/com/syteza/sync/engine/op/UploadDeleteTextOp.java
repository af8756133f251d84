package com.syteza.sync.engine.op;

import android.content.Context;

import com.syteza.sync.db.MappingDao;
import com.syteza.sync.engine.SyncEngine;
import com.syteza.sync.engine.SyncNode;

/**
 * The server took the deletion from the op list request; the mapping row goes.
 */
public class UploadDeleteTextOp extends OpBase {

    public UploadDeleteTextOp(Context context, SyncNode node) {
        super(context, node);
    }

    @Override
    public void toDo(final OpListener listener) {
        SyncEngine.getBusinessHandler().post(new Runnable() {
            @Override
            public void run() {
                MappingDao.getInstance().deleteByGuid(mNode.guid);
                listener.onSuccess();
            }
        });
    }
}
