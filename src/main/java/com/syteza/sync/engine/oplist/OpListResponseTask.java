package com.syteza.sync.engine.oplist;

import com.syteza.sync.engine.SyncNode;

import java.util.ArrayList;

class OpListResponseTask implements Runnable {
    final OpListListener listener;
    final ArrayList list;

    OpListResponseTask(OpListListener ol, ArrayList l) {
        listener = ol;
        list = l;
    }

    public void run() {
        ArrayList<SyncNode> syncInfos = listener.owner.toSyncInfos(list);
        listener.owner.callback.onResult(syncInfos);
    }
}
