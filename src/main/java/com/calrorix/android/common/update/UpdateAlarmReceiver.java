/*
 * Receives the periodic update broadcast and, when its action matches, calls checkUpdate(false) on
 * UpdateManager's static receiver object. Other actions are logged and ignored.
 */
package com.calrorix.android.common.update;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.valvario.UpdateLog;
import com.valvario.UpdateManager;
import com.calrorix.android.common.update.config.UpdateConfig;

public class UpdateAlarmReceiver extends BroadcastReceiver {
    private static final String tag = UpdateAlarmReceiver.class.getSimpleName();

    @Override // android.content.BroadcastReceiver
    public void onReceive(Context context, Intent intent) {
        // The action is logged only when UpdateConfig.DEBUG is set and the intent carries a
        // non-empty action.
        if (UpdateConfig.DEBUG && intent != null && !TextUtils.isEmpty(intent.getAction())) {
            String str = tag;
            UpdateLog.logDebug(str, "Periodic update intent action : " + intent.getAction());
        }
        // A null intent or any other action stops here, so only the periodic-update action starts
        // a check.
        if (intent == null || !"ted.update.intent.ACTION.PERIODIC".equals(intent.getAction())) {
            UpdateLog.logDebug(tag, "intent action : Unknown");
            return;
        }
        // checkUpdate runs only when UpdateManager.receiver has been set, and any exception it
        // throws is logged instead of escaping onReceive.
        try {
            if (UpdateManager.receiver != null) {
                UpdateManager.receiver.checkUpdate(false);
            }
        } catch (Exception e) {
            UpdateLog.logErrorWithThrowable(tag, "exception", e);
        }
    }
}
