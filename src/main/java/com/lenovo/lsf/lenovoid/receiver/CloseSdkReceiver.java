/*
 * Receiver bound to one activity: every broadcast it receives finishes that activity whatever the
 * intent's action, so the filter it is registered with decides which broadcasts close the screen.
 */
package com.lenovo.lsf.lenovoid.receiver;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/** CLOSE_SDK_ALL_ACTIVITIES closes the screen that registered it. */
public class CloseSdkReceiver extends BroadcastReceiver {
    private final Activity activity;

    public CloseSdkReceiver(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        activity.finish();
    }
}
