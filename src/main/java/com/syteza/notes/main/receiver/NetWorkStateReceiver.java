/*
 * Watches Wi-Fi broadcasts and cancels a running automatic sync when Wi-Fi is switched off or the
 * Wi-Fi network reports DISCONNECTED. onReceive lets the Hilt base class run first so dataSync is
 * filled, then branches on the intent action. Both disconnect paths call cancelAutoSync, which
 * reads two ConfigManager settings and asks dataSync whether a sync is in progress.
 */
package com.syteza.notes.main.receiver;

import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Parcelable;

import com.syteza.notes.main.common.global.ConfigManager;
import com.syteza.notes.sync.cloud.IDataSync;
import com.syteza.notes.utils.Logger;

import dagger.hilt.android.AndroidEntryPoint;

import javax.inject.Inject;

/**
 * NetWorkStateMonitor
 */
@AndroidEntryPoint
public class NetWorkStateReceiver extends Hilt_NetWorkStateReceiver {

    private static final String TAG = "com.syteza.notes.main.receiver.NetWorkStateReceiver";

    @Inject
    public IDataSync dataSync;

    @Override
    public void onReceive(Context context, Intent intent) {
        // This must come first: the Hilt base class injects dataSync here, and cancelAutoSync
        // dereferences that field.
        super.onReceive(context, intent);

        String action = intent.getAction();

        Logger.d("onReceive :: action is : " + action);

        assert action != null;
        switch (action) {
            case WifiManager.WIFI_STATE_CHANGED_ACTION:
                // 以下是WiFi相关的变化
                int wifiState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, 0);
                Logger.d("wifi state is : " + wifiState);
                // A missing extra reads as 0, which is WIFI_STATE_DISABLING, so it lands in
                // default. Only WIFI_STATE_DISABLED acts; ENABLING, ENABLED and UNKNOWN are just
                // logged above.
                switch (wifiState) {
                    case WifiManager.WIFI_STATE_DISABLED:
                        cancelAutoSync(context);
                        break;
                    case WifiManager.WIFI_STATE_ENABLING:
                        break;
                    case WifiManager.WIFI_STATE_ENABLED:
                        break;
                    case WifiManager.WIFI_STATE_UNKNOWN:
                    default:
                        break;
                }
                break;
            case WifiManager.NETWORK_STATE_CHANGED_ACTION:
                // 以下是网络相关的变化
                Parcelable parcelableExtra = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                // The extra is cast to NetworkInfo. Only DISCONNECTED cancels, so CONNECTING or
                // CONNECTED changes end after the log line.
                if (null != parcelableExtra) {
                    NetworkInfo.State state = ((NetworkInfo) parcelableExtra).getState();
                    Logger.d("network state is : " + state);
                    if (state == NetworkInfo.State.DISCONNECTED) {
                        cancelAutoSync(context);
                    }
                }
                break;
            default:
                break;
        }


    }

    /**
     * Cancels only when all three hold: auto sync on, auto sync limited to WLAN, and a sync
     * currently running. For example, with the WLAN-only setting off, losing Wi-Fi leaves the
     * running sync untouched.
     */
    private void cancelAutoSync(Context context) {
        ConfigManager instance = ConfigManager.getInstance(context);
        boolean isAutoSyncing = instance.getIsAutoSync();
        boolean isOnlyWlan = instance.getAutoSyncOnlyWlan();
        boolean isSync = dataSync.isSync();
        Logger.d(String.format("cancelAutoSync :: is auto syncing : %b , only wlan : %b, isSync : %b", isAutoSyncing, isOnlyWlan, isSync));
        if (isAutoSyncing && isOnlyWlan && isSync) {
            dataSync.cancelSync(false);
        }
    }


}
