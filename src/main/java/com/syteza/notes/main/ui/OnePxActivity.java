/*
 * Shrinks its own window to a single pixel in the top-left corner and closes itself on the next
 * screen-on broadcast. The receiver is registered in initViews and unregistered in onDestroy, so
 * onDestroy assumes initViews has run.
 */
package com.syteza.notes.main.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import com.syteza.notes.main.databinding.ActivityOnePxBinding;

import dagger.hilt.android.AndroidEntryPoint;

/**
 * The one-pixel window that OnePxService shows while the screen is off; it leaves when the
 * screen comes on again.
 */
@AndroidEntryPoint
public class OnePxActivity extends Hilt_OnePxActivity<ActivityOnePxBinding> {
    private final BroadcastReceiver screenOnReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    };

    @Override
    protected void initViews() {
        Window window = getWindow();
        window.setGravity(Gravity.START | Gravity.TOP);
        WindowManager.LayoutParams params = window.getAttributes();
        params.x = 0;
        params.y = 0;
        // A 1x1 window; with x and y at 0 and START|TOP gravity it sits in the top-left corner.
        params.width = 1;
        params.height = 1;
        window.setAttributes(params);
        // Screen-on only reaches receivers registered at runtime, not ones declared in the
        // manifest.
        registerReceiver(screenOnReceiver, new IntentFilter(Intent.ACTION_SCREEN_ON));
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(screenOnReceiver);
        super.onDestroy();
    }
}
