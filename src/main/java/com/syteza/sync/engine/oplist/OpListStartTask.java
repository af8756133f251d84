/*
 * Sends the first op-list request: page 1 with the first 5000 mappings, under the fetcher's guid.
 */
package com.syteza.sync.engine.oplist;

import com.syteza.sync.engine.SyncSession;
import com.syteza.sync.engine.merge.MappingData;
import com.syteza.sync.msg.getoplistmsg.GetOpListMsgManager;

import java.util.ArrayList;

class OpListStartTask implements Runnable {
    final OpListFetcher owner;

    OpListStartTask(OpListFetcher owner) {
        this.owner = owner;
    }

    public void run() {
        // Must run before getTotalPages is read below, since it sets the total from the mapping
        // count.
        owner.calcTotalPages();
        ArrayList<MappingData> mappings = SyncSession.getInstance().getMappings(0, 5000);
        GetOpListMsgManager.getInstance(owner.context).sendMsg(owner.getGuid(),
                owner.getPageNo(), owner.getTotalPages(), mappings,
                owner.listener);
    }
}
