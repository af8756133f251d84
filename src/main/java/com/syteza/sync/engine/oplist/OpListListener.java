/*
 * Receives the outcome of each op-list request for the fetcher. Responses and continue signals are
 * posted to the business handler as tasks, while errors go straight to the fetcher's callback.
 */
package com.syteza.sync.engine.oplist;

import com.syteza.sync.engine.SyncEngine;
import com.syteza.sync.msg.getoplistmsg.GetOpListMsgListener;
import com.syteza.sync.msg.getoplistmsg.OpMsgInfo;

import java.util.ArrayList;

class OpListListener implements GetOpListMsgListener {
    final OpListFetcher owner;

    OpListListener(OpListFetcher owner) {
        this.owner = owner;
    }

    @Override
    public void onResponse(final ArrayList<OpMsgInfo> opMsgInfos) {
        SyncEngine.getBusinessHandler().post(new OpListResponseTask(this, opMsgInfos));
    }

    @Override
    public void onContinue() {
        SyncEngine.getBusinessHandler().post(new OpListContinueTask(this));
    }

    @Override
    public void onError(int errCode, String errMsg) {
        // Not posted, so the callback runs on the thread that delivers the error.
        owner.callback.onError(errCode, errMsg);
    }
}
