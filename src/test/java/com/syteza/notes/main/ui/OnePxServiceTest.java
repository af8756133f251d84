/*
 * Creates OnePxService and sends the screen-off broadcast through the application. It drains the
 * main looper so the broadcast is delivered, then checks that the next started activity is
 * OnePxActivity. Finally it builds that activity from the recorded intent so its setup also runs.
 */
package com.syteza.notes.main.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** With the quick-note service running, the screen going off opens the one-pixel quick-note screen. */
@RunWith(RobolectricTestRunner.class)
public class OnePxServiceTest {
    @Test
    public void screenOffOpensTheQuickNoteScreen() {
        Application app = RuntimeEnvironment.getApplication();
        Robolectric.buildService(OnePxService.class).create();
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        // Delivery happens on the main looper; without idling no started activity would be
        // recorded.
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(OnePxActivity.class.getName(), started.getComponent().getClassName());
        Robolectric.buildActivity(OnePxActivity.class, started).setup();
    }
}
