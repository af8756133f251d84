/*
 * Logs the state and error code carried by sync-status broadcasts and ignores every other action.
 */
package com.syteza.notes.main.receiver;

import android.content.Context;
import android.content.Intent;

import com.syteza.notes.sync.cloud.IDataSync;
import com.syteza.notes.utils.Logger;

import dagger.hilt.android.AndroidEntryPoint;

import javax.inject.Inject;

@AndroidEntryPoint
public class SyncDataReceiver extends Hilt_SyncDataReceiver {

    private static final String ACTION_SYNC_STATUS = "com.lenovo.SYNC_SDK.action.SYNC_SDK_STATUS";

    private static final String SYNC_DATA_STATE = "sync_state";
    private static final String SYNC_DATA_ERRCODE = "errcode";

    @Inject
    public IDataSync dataSync;

    @Override
    public void onReceive(Context context, Intent intent) {
        // Runs Hilt's field injection before the action check.
        super.onReceive(context, intent);
        if (ACTION_SYNC_STATUS.equals(intent.getAction())) {
            // Both extras fall back to -1, so a logged -1 means the extra was missing or was sent
            // as -1.
            int state = intent.getIntExtra(SYNC_DATA_STATE, -1);
            int errcode = intent.getIntExtra(SYNC_DATA_ERRCODE, -1);
            String message = String.format("Sync data result - state is : %s, errcode is : %s", state, errcode);
            Logger.i(message);
        }
    }
}
