/*
 * Requests the next page of the op list: advances the fetcher's page number, loads that page of
 * mappings and resends with the same guid and page total.
 */
package com.syteza.sync.engine.oplist;

import com.syteza.sync.engine.SyncSession;
import com.syteza.sync.engine.merge.MappingData;
import com.syteza.sync.msg.getoplistmsg.GetOpListMsgManager;

import java.util.ArrayList;

class OpListContinueTask implements Runnable {
    final OpListListener listener;

    OpListContinueTask(OpListListener listener) {
        this.listener = listener;
    }

    public void run() {
        int pageNo = listener.owner.nextPageNo();
        // Page 2 reads mappings from offset 5000 and page 3 from offset 10000, 5000 at a time.
        ArrayList<MappingData> mappings = SyncSession.getInstance().getMappings((pageNo - 1) * 5000, 5000);
        GetOpListMsgManager.getInstance(listener.owner.context).sendMsg(listener.owner.getGuid(),
                pageNo, listener.owner.getTotalPages(), mappings,
                listener.owner.listener);
    }
}
