/*
 * Checks that yellow-page initialisation starts the updater. Initialisation registers an update
 * receiver and schedules a repeating alarm whose pending intent targets the update alarm receiver.
 * handleUpdateItem then applies files: a ussd.cfg is parsed into UssdConfig at once, and a period
 * file reschedules the alarm. stopAlarm cancels the alarm and terminate clears the receiver, and
 * the test checks each step in that order.
 */
package com.calrorix.sdk.yellow.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.calrorix.android.common.update.UpdateAlarmReceiver;
import com.calrorix.android.common.update.config.UpdateConfig;
import com.calrorix.android.common.update.model.UpdateFileItem;
import com.calrorix.sdk.TedSdk;
import com.valvario.UpdateManager;
import com.valvario.UssdConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class UpdaterTest {

    /**
     * Writes UTF-8 text into the files directory and returns the file, so that its path can be
     * handed to an UpdateFileItem.
     */
    private static File write(Application app, String name, String text) throws Exception {
        File f = new File(app.getFilesDir(), name);
        Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
        return f;
    }

    @Test
    public void yellowPagesStartTheUpdaterWhichAppliesFilesAndKeepsItsAlarm() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        TedSdk.initialize(app, TedSdk.INIT_YELLOW_PAGE);
        assertNotNull(UpdateManager.receiver);
        // Robolectric's shadow records what was scheduled, so the alarm can be inspected without
        // waiting for it to fire.
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        // Until a period file is applied, the interval is the default in UpdateConfig.
        assertEquals(UpdateConfig.UPDATE_ALARM_MANAGER_TIME, alarm.getIntervalMs());
        // The saved intent inside the alarm's PendingIntent shows which action and receiver the
        // alarm would fire.
        Intent fired = shadowOf(alarm.operation).getSavedIntent();
        assertEquals("ted.update.intent.ACTION.PERIODIC", fired.getAction());
        assertEquals(UpdateAlarmReceiver.class.getName(), fired.getComponent().getClassName());

        // a new ussd.cfg is read at once
        File ussd = write(app, "ussd.cfg", "{\"enable\":1,\"show_type\":2,\"num_parser_rule\":\"\","
                + "\"msg_parser_rule\":[{\"type\":1,\"rule\":\"余额(\\\\d+)\"}]}");
        Updater.handleUpdateItem(app, new UpdateFileItem("ussd.cfg", ussd.getPath()));
        assertEquals(2, UssdConfig.INSTANCE.getShowType());
        assertEquals("余额(\\d+)", UssdConfig.INSTANCE.getMsgRules().get(0).second);

        // a new alarm period moves the alarm
        File period = write(app, "update_alarm.cfg", "3600000");
        // The item is named UPDATE_ALARM.cfg while the file on disk is update_alarm.cfg. The new
        // interval of 3600000 ms still takes effect, so the name is matched regardless of case.
        Updater.handleUpdateItem(app, new UpdateFileItem("UPDATE_ALARM.cfg", period.getPath()));
        assertEquals(3600000L, alarms.getNextScheduledAlarm().getIntervalMs());

        Updater.stopAlarm();
        // Once stopped, no alarm remains scheduled.
        assertNull(alarms.getNextScheduledAlarm());
        Updater.terminate();
        assertNull(UpdateManager.receiver);
    }
}
