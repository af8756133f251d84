/*
 * Checks in one Robolectric run that the application starts as the shared instance behind
 * MainApplication and ApplicationContext, and that its sync, account and cloud fields hold one
 * object under both of their names. It also checks that a sync receiver gets that same sync
 * object, that the memo screen sets up and leaves a resource receiver registered, and that each
 * ARouter path starts the activity class paired with it.
 */
package com.syteza.notes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.alibaba.android.arouter.launcher.ARouter;
import com.syteza.notes.analyze.UeAnalyze;
import com.syteza.notes.common.ARouterPath;
import com.syteza.notes.main.memo.MemoAppDataActivity;
import com.syteza.notes.main.receiver.SyncDataReceiver;
import com.syteza.notes.main.ui.MainApplication;
import com.syteza.notes.main.utils.ApplicationContext;
import com.syteza.notes.resource.ResourceSyncReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The app starts with its Hilt component; ARouter's paths open their screens; entry points get their fields. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void startsInjectedAndRoutesItsPaths() {
        // RuntimeEnvironment.getApplication returns the Application that Robolectric built from
        // the manifest, so the cast throws ClassCastException if the manifest names another class.
        NotesApplication app = (NotesApplication) RuntimeEnvironment.getApplication();
        assertSame(app, MainApplication.getInstance());
        assertSame(app, ApplicationContext.getContext());
        assertNotNull(app.iDataSync);
        // The interface-typed and concrete-typed fields must be the very same object, so every
        // consumer shares one instance.
        assertSame(app.iDataSync, app.dataSync);
        assertSame(app.iAccount, app.account);
        assertSame(app.iCloudService, app.cloudService);
        SyncDataReceiver receiver = new SyncDataReceiver();
        // Calling onReceive directly with the sync status action runs the receiver's injection;
        // its dataSync must then be the application's own instance, not a second one.
        receiver.onReceive(app, new Intent("com.lenovo.SYNC_SDK.action.SYNC_SDK_STATUS"));
        assertSame(app.iDataSync, receiver.dataSync);
        assertNotNull(UeAnalyze.getInstance());
        // a Hilt view model with constructor arguments needs the component's factory
        Robolectric.buildActivity(MemoAppDataActivity.class).setup();
        // Setting up the memo screen must leave a ResourceSyncReceiver among the receivers that
        // the application's shadow records as registered.
        assertTrue(shadowOf(app).getRegisteredReceivers().stream()
                .anyMatch(w -> w.broadcastReceiver instanceof ResourceSyncReceiver));

        // Each row pairs a route constant with the fully qualified activity class it must start,
        // so a new route needs a new row here.
        String[][] routes = {
                {ARouterPath.MAIN_HOME, "com.syteza.notes.main.home.MainActivity"},
                {ARouterPath.MAIN_EDIT, "com.syteza.notes.main.edit.EditActivity"},
                {ARouterPath.MAIN_MEMO, "com.syteza.notes.main.memo.MemoAppDataActivity"},
                {ARouterPath.MAIN_FUNCTION, "com.syteza.notes.main.ui.guide.FunctionActivity"},
                {ARouterPath.SETTINGS_HOME, "com.syteza.notes.settings.SettingsActivity"}};
        for (String[] route : routes) {
            ARouter.getInstance().build(route[0]).navigation();
            // getNextStartedActivity also removes the intent it returns from the shadow's queue,
            // so each turn of the loop sees only the intent of its own route.
            assertEquals(route[1], shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        }
    }
}
