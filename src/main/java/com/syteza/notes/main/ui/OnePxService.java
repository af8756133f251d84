/*
 * While it lives, listens for screen-off broadcasts and launches OnePxActivity on each one. The
 * receiver is registered in onCreate and removed in onDestroy. onBind returns null, so clients
 * cannot bind to it.
 */
package com.syteza.notes.main.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

import com.syteza.notes.data.repository.DbRepository;

import javax.inject.Inject;

import dagger.hilt.android.AndroidEntryPoint;

/**
 * Starts OnePxActivity each time the screen goes off.
 */
@AndroidEntryPoint
public class OnePxService extends Hilt_OnePxService {
    @Inject
    DbRepository dbRepository;

    private final BroadcastReceiver screenOffReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // FLAG_ACTIVITY_NEW_TASK is needed because a Service context has no task to start an
            // activity into.
            startActivity(new Intent(context, OnePxActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    };

    @Override
    public void onCreate() {
        // super.onCreate runs Hilt injection first, so dbRepository is already set here.
        super.onCreate();
        registerReceiver(screenOffReceiver, new IntentFilter(Intent.ACTION_SCREEN_OFF));
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(screenOffReceiver);
        super.onDestroy();
    }
}
