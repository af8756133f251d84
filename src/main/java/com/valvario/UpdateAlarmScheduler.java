/*
 * One shared instance holds the AlarmManager and the broadcast PendingIntent. schedule first
 * cancels any earlier alarm and then sets a new inexact repeating one, and cancel drops the stored
 * intent.
 */
package com.valvario;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.calrorix.android.common.update.UpdateAlarmReceiver;
import com.calrorix.android.common.update.config.UpdateConfig;

/**
 * The periodic update alarm: every UpdateConfig.UPDATE_ALARM_MANAGER_TIME it sends
 * ted.update.intent.ACTION.PERIODIC to UpdateAlarmReceiver. The value Updater hands in (3 unless
 * initAlarm gives another) is the AlarmManager alarm type; 3 is ELAPSED_REALTIME.
 */
public class UpdateAlarmScheduler {
    public static final String ACTION_PERIODIC = "ted.update.intent.ACTION.PERIODIC";
    private static final UpdateAlarmScheduler INSTANCE = new UpdateAlarmScheduler();
    private AlarmManager alarmManager;
    private PendingIntent operation;

    public static UpdateAlarmScheduler getInstance() {
        return INSTANCE;
    }

    /**
     * Both methods are synchronized, so a cancel cannot run in the middle of a schedule.
     */
    public synchronized void schedule(Context context, int type) {
        cancel();
        Context app = context.getApplicationContext();
        Intent intent = new Intent(ACTION_PERIODIC).setClass(app, UpdateAlarmReceiver.class);
        // The same request code 0 and FLAG_UPDATE_CURRENT reuse one PendingIntent, so repeated
        // calls replace the alarm rather than add one.
        operation = PendingIntent.getBroadcast(app, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        alarmManager = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        long period = UpdateConfig.UPDATE_ALARM_MANAGER_TIME;
        // The elapsed types count from boot, so they need elapsedRealtime, while the RTC types
        // need wall-clock time. Either way the first alarm fires one period from now.
        long first = (type == AlarmManager.ELAPSED_REALTIME || type == AlarmManager.ELAPSED_REALTIME_WAKEUP
                ? SystemClock.elapsedRealtime() : System.currentTimeMillis()) + period;
        alarmManager.setInexactRepeating(type, first, period, operation);
    }

    public synchronized void cancel() {
        if (alarmManager != null && operation != null) {
            alarmManager.cancel(operation);
        }
        // The intent is dropped even when no manager was ever set.
        operation = null;
    }
}
