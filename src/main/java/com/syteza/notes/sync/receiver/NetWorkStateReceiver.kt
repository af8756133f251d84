/*
 * Listens for Wi-Fi broadcasts and stops a running auto sync when Wi-Fi is switched off or its
 * network disconnects. The injected IDataSync is filled in by the generated Hilt base class's
 * onReceive, so the super call must run before the field is read. Both branches funnel into
 * cancelAutoSync, which cancels only when saved preferences say auto sync is on and limited to
 * WLAN and IDataSync reports a sync in progress.
 */
package com.syteza.notes.sync.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.net.NetworkInfo
import android.net.wifi.WifiManager
import android.os.Parcelable
import com.syteza.notes.sync.cloud.IDataSync
import com.syteza.notes.sync.utils.SyncPrefsUtils
import com.syteza.notes.utils.Logger
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject

@AndroidEntryPoint
class NetWorkStateReceiver : Hilt_NetWorkStateReceiver() {
    @Inject
    lateinit var iDataSync: IDataSync;
    override fun onReceive(context: Context, intent: Intent) {
        super.onReceive(context, intent)
        val action = intent.action
        Logger.d("onReceive :: action is : ${action}")

        if (WifiManager.WIFI_STATE_CHANGED_ACTION == action) {
            // Only the fully disabled state cancels; intermediate states such as disabling, or a
            // missing extra read as 0, change nothing.
            val state: Int = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, 0)
            Logger.d("wifi state is : ${state}")
            if (state == WifiManager.WIFI_STATE_DISABLED) {
                cancelAutoSync(context)
            }
        } else if (WifiManager.NETWORK_STATE_CHANGED_ACTION == action) {
            val networkInfo = intent.getParcelableExtra<Parcelable>(WifiManager.EXTRA_NETWORK_INFO)
            if (networkInfo != null) {
                val state = (networkInfo as NetworkInfo).state
                Logger.d("network state is : ${state}")
                if (state == NetworkInfo.State.DISCONNECTED) {
                    cancelAutoSync(context)
                }
            }
        }

    }

    private fun cancelAutoSync(context: Context) {
        var instance = SyncPrefsUtils.getInstance(context)
        val isAutoSync = instance?.isAutoSync ?: false
        val isOnlyWlan = instance?.autoSyncOnlyWlan ?: false
        val isSync = iDataSync.isSync
        Logger.d("cancelAutoSync :: is auto syncing : $isAutoSync , only wlan : $isOnlyWlan, isSync : $isSync")
        // All three must hold. For example, auto sync on with only-WLAN off leaves the sync
        // running over mobile data.
        if (isAutoSync && isOnlyWlan && isSync) {
            iDataSync.cancelSync(false)
        }
    }

}
