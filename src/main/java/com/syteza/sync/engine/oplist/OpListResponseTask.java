/*
 * Runs on the business handler to convert a page of server ops into sync nodes and pass them to
 * the fetcher's callback.
 */
package com.syteza.sync.engine.oplist;

import com.syteza.sync.engine.SyncNode;

import java.util.ArrayList;

class OpListResponseTask implements Runnable {
    final OpListListener listener;
    final ArrayList list;

    OpListResponseTask(OpListListener listener, ArrayList list) {
        this.listener = listener;
        this.list = list;
    }

    public void run() {
        ArrayList<SyncNode> syncInfos = listener.owner.toSyncInfos(list);
        listener.owner.callback.onResult(syncInfos);
    }
}
