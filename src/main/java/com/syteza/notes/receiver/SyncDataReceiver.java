/*
 * Passes sync status broadcasts on to the sync controller. Only the one status action is handled:
 * its state and error code, each -1 when absent, are logged and handed to onSyncResult. Any other
 * action is ignored.
 */
package com.syteza.notes.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import log.Logger;

import sync.SyncController;
import sync.SyncControllerProvider;

public class SyncDataReceiver extends BroadcastReceiver {

    private static final String EXTRA_SYNC_STATE = "sync_state";
    private static final String EXTRA_SYNC_ERRCODE = "errcode";
    /**
     * Marks a status broadcast; the check calls equals on this constant, so a null action is
     * simply ignored.
     */
    private static final String ACTION_SYNC_SDK_STATUS = "com.lenovo.SYNC_SDK.action.SYNC_SDK_STATUS";

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (ACTION_SYNC_SDK_STATUS.equals(action)) {
            int state = intent.getIntExtra(EXTRA_SYNC_STATE, -1);
            int errcode = intent.getIntExtra(EXTRA_SYNC_ERRCODE, -1);
            String log = String.format("Sync data result - state is : %s, errcode is : %s", state, errcode);
            Logger.info(log);
            SyncController syncController = SyncControllerProvider.getInstance().getController(context);
            syncController.onSyncResult(state, errcode);
        }
    }
}
