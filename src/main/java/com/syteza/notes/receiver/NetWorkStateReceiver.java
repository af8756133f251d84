/*
 * Stops a running auto sync when Wi-Fi goes away, if auto sync is set to use Wi-Fi only. onReceive
 * handles the Wi-Fi on/off broadcast and the Wi-Fi network-state broadcast. A disabled radio or a
 * DISCONNECTED network leads to cancelAutoSync, which reads the settings and the sync controller
 * before clearing the controller's syncing flag.
 */
package com.syteza.notes.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Parcelable;

import prefs.CtaPrefs;

import log.Logger;

import sync.SyncController;
import sync.SyncControllerProvider;

public class NetWorkStateReceiver extends BroadcastReceiver {
    private void cancelAutoSync(Context context) {
        CtaPrefs ctaPrefs = CtaPrefs.getInstance(context);
        SyncController syncController = SyncControllerProvider.getInstance().getController(context);
        boolean isEnableAutoSync = ctaPrefs.isAutoSyncEnabled();
        boolean autoSyncByWifiOnly = ctaPrefs.isAutoSyncByWifiOnly();
        boolean isSyncing = syncController.isSyncing();
        Logger.debug("cancelAutoSync :: is auto syncing : " + isEnableAutoSync
                + " , only wlan : " + autoSyncByWifiOnly +", isSync : " + isSyncing);
        // All three must hold: auto sync is on, it is limited to Wi-Fi, and a sync is running. A
        // user who allows mobile data keeps syncing.
        if (isEnableAutoSync && autoSyncByWifiOnly && isSyncing) {
            syncController.setSyncing(false);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        Logger.debug("onReceive :: action is : " + action);
        switch (action) {
            case WifiManager.WIFI_STATE_CHANGED_ACTION:
                // Wifi is on or off.
                int state = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, 0);
                Logger.debug("wifi state is : " + state);
                // Only WIFI_STATE_DISABLED cancels; the other states are just logged.
                if (WifiManager.WIFI_STATE_DISABLED == state) {
                    cancelAutoSync(context);
                }
                break;
            case WifiManager.NETWORK_STATE_CHANGED_ACTION:
                Parcelable parcelExtra = intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
                if (parcelExtra != null) {
                    NetworkInfo networkInfo = (NetworkInfo) parcelExtra;
                    NetworkInfo.State networkState = networkInfo.getState();
                    Logger.debug("network state is : " + networkState);
                    // Only DISCONNECTED cancels; states on the way, such as DISCONNECTING or
                    // CONNECTING, leave the sync running.
                    if (networkState == NetworkInfo.State.DISCONNECTED) {
                        cancelAutoSync(context);
                    }
                }
            default:
                break;
        }
    }
}
