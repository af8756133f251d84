/*
 * Receives sync status broadcasts from the sync SDK, logs the state and error code, and hands both
 * to the injected IDataSync. The field is injected by the generated base class's onReceive, so the
 * super call has to come first.
 */
package com.syteza.notes.sync.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.syteza.notes.sync.cloud.IDataSync
import com.syteza.notes.utils.Logger
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject

@AndroidEntryPoint
class SyncDataReceiver : Hilt_SyncDataReceiver() {
    @Inject
    lateinit var iDataSync: IDataSync;

    override fun onReceive(context: Context, intent: Intent) {
        super.onReceive(context, intent)
        if (ACTION_SYNC_STATUS == intent.action) {
            // A missing extra reads as -1 in either field, and that pair is still forwarded to
            // onSyncResult unchanged.
            val state: Int = intent.getIntExtra(SYNC_DATA_STATE, -1)
            val errorCode: Int = intent.getIntExtra(SYNC_DATA_ERRCODE, -1)
            val result = String.format(
                "Sync data result - state is : %s, errcode is : %s",
                state,
                errorCode
            )
            Logger.i(result)

            iDataSync.onSyncResult(state, errorCode)
        }
    }


    companion object {
        private const val SYNC_DATA_STATE = "sync_state"
        private const val SYNC_DATA_ERRCODE = "errcode"
        private const val ACTION_SYNC_STATUS = "com.lenovo.SYNC_SDK.action.SYNC_SDK_STATUS"

    }

}
