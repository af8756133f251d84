/*
 * Runs the settings screen and its fragment under a Hilt test application, with the account, cloud
 * service and data sync replaced before each test. The cloud service is installed with its switch
 * at 1, and CountingSync records how often the screen asks for init and sync. Login, network and
 * installed packages are set before start() builds the activity, and a test starts the activity
 * again after changing them. Dialogs are confirmed through their positive button, and the main
 * looper is idled so posted work and broadcast receivers run. Teardown restores the shared
 * preference singletons and logs out, so the next test starts from defaults.
 */
package com.syteza.notes.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lenovo.lsf.lenovoid.LenovoIDApi;
import com.syteza.notes.HiltTestApp;
import com.syteza.notes.common.utils.CommonPrefsUtils;
import com.syteza.notes.data.Repositories;
import com.syteza.notes.sync.CloudServiceTest;
import com.syteza.notes.sync.account.LenovoIdAccount;
import com.syteza.notes.sync.backup.CloudServiceImpl;
import com.syteza.notes.sync.cloud.IDataSync;
import com.syteza.notes.sync.utils.SyncPrefsUtils;
import com.syteza.notes.data.entity.Note;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowToast;

import android.app.AlertDialog;
import android.content.DialogInterface;

/** The settings screen (route /settings/home) with the sync side's account and cloud service. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HiltTestApp.class)
public class SettingsActivityTest {
    /** counts the syncs the screen asks for */
    static class CountingSync implements IDataSync {
        /**
         * syncs counts syncData calls and inits counts init calls. Every other method does
         * nothing, and isSync always reports false.
         */
        int syncs, inits;
        @Override public boolean isSync() { return false; }
        @Override public void autoSync() { }
        @Override public void syncData() { syncs++; }
        @Override public void init() { inits++; }
        @Override public void cancelSync(boolean disconnect) { }
        @Override public void onSyncResult(int totalDownLoad, int errorCode) { }
        @Override public void showServerFullDialog(Context context, boolean isNotesFull) { }
        @Override public void doNotesUpdateModifyTimeError(Note note) { }
    }

    Application app;
    /**
     * JUnit makes a new instance for each test method, so every test starts with zero counts;
     * setUp hands this object to the test app.
     */
    CountingSync sync = new CountingSync();

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // The CTA dialog state is set to CTA_PASS for the screen tests; the fragment test sets it
        // back to CTA_INIT itself.
        CommonPrefsUtils.getInstance(app).setCtaDialogShow(CommonPrefsUtils.CTA_PASS);
        // Switch at 1, which the signed-in screen shows as On; signed out, the status reads Off.
        CloudServiceTest.installCloudService(app, 1);
        // The test app gives these objects to the injected screen, so they must be set before
        // start() builds the activity.
        HiltTestApp.account = new LenovoIdAccount(Repositories.db());
        CloudServiceImpl cloud = new CloudServiceImpl(Repositories.db());
        cloud.init(app);
        HiltTestApp.cloudService = cloud;
        HiltTestApp.dataSync = sync;
    }

    /** SyncPrefsUtils and CommonPrefsUtils keep their first preferences for the whole run: put back the defaults */
    @After
    public void tearDown() {
        SyncPrefsUtils prefs = SyncPrefsUtils.getInstance(app);
        prefs.setAutoSyncOnlyWlan(true);
        prefs.setAutoSync(true);
        // An empty last-sync time matches the start of the sync-now test, where last_sync_time is
        // hidden.
        prefs.setLastSyncTime("");
        prefs.setNeedShowSyncDialog(true);
        // Logging out keeps one test's login out of the next test's signed-out checks.
        LenovoIDApi.logout(app);
        CommonPrefsUtils.getInstance(app).setCtaDialogShow(CommonPrefsUtils.CTA_INIT);
    }

    /**
     * setup() runs create, start and resume. Idling the main looper then runs the work the screen
     * posted during startup, before any assertion.
     */
    SettingsActivity start() {
        ActivityController<SettingsActivity> c = Robolectric.buildActivity(SettingsActivity.class).setup();
        ShadowLooper.idleMainLooper();
        return c.get();
    }

    /**
     * Casts to TextView, so the id must name a text view in the current layout.
     */
    static String text(SettingsActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void accountRowAndSyncStatusFollowTheAccountAndTheCloudSwitch() {
        SettingsActivity a = start();
        // Signed out: the account row shows the signed-out text, the status is Off and the sync
        // row cannot be clicked, while the last-sync and loading views stay gone.
        assertEquals("Not signed in", text(a, R.id.tv_user_id));
        assertEquals("Off", text(a, R.id.tv_sync_status));
        assertFalse(a.findViewById(R.id.layout_sync_notes).isClickable());
        assertEquals("Sync notes", text(a, R.id.sync_notes));
        assertEquals(View.GONE, a.findViewById(R.id.last_sync_text).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.sync_loading).getVisibility());
        assertNotNull(((ImageView) a.findViewById(R.id.account_arrow)).getDrawable());
        assertNotNull(((ImageView) a.findViewById(R.id.status_arrow)).getDrawable());

        LenovoIDApi.login(app, "ann");
        // A new activity is started so its views are built from the signed-in state.
        a = start();
        assertEquals("ann", text(a, R.id.tv_user_id));
        assertEquals("On", text(a, R.id.tv_sync_status));
        assertEquals(View.VISIBLE, a.findViewById(R.id.wlan_sync).getVisibility());
        // With the switch on, the status row opens the cloud service's setting page by URI, the
        // same page CloudServiceHelper.jumpToCloudService opens in CloudServiceTest.
        a.findViewById(R.id.layout_sync_status).performClick();
        assertEquals("lesync://ptn/backup_d_setting.do?entry=com.syteza.notes",
                shadowOf(a).getNextStartedActivity().getDataString());
    }

    @Test
    public void syncNowAsksOnMobileDataThenShowsTheLastSyncTime() {
        LenovoIDApi.login(app, "ann");
        // The phone-state permission and a cellular network with internet capability are both set
        // before start; this test relies on them to reach the mobile-data prompt.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(caps).addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), caps);
        SettingsActivity a = start();
        assertEquals(View.GONE, a.findViewById(R.id.last_sync_time).getVisibility());

        // On mobile data the tap only opens a confirmation dialog, so no sync is counted until its
        // positive button is pressed.
        a.findViewById(R.id.layout_sync_notes).performClick();
        assertEquals(0, sync.syncs);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(1, sync.syncs);
        // The label changes while syncing; the end broadcast below puts back Sync notes.
        assertEquals("Syncing…", text(a, R.id.sync_notes));

        // Stored before the end broadcast, because the screen shows this value in last_sync_time
        // once that broadcast is handled.
        SyncPrefsUtils.getInstance(app).setLastSyncTime("2026/12/17 05:00");
        app.sendBroadcast(new Intent("com.syteza.notes.SYNC_DATA_END").putExtra("sync_data_result", true));
        ShadowLooper.idleMainLooper();
        assertEquals("Sync notes", text(a, R.id.sync_notes));
        assertEquals("2026/12/17 05:00", text(a, R.id.last_sync_time));
        assertEquals(View.VISIBLE, a.findViewById(R.id.last_sync_text).getVisibility());
    }

    @Test
    public void wifiOnlySwitchTurnsOnAtOnceAndOffAfterConfirming() {
        LenovoIDApi.login(app, "ann");
        SyncPrefsUtils prefs = SyncPrefsUtils.getInstance(app);
        // Starts with Wi-Fi-only off so that the first click turns it on.
        prefs.setAutoSyncOnlyWlan(false);
        SettingsActivity a = start();
        View sw = a.findViewById(R.id.switch_auto_sync_wlan);
        // Turning Wi-Fi-only on needs no confirmation and is stored at once.
        sw.performClick();
        assertTrue(prefs.getAutoSyncOnlyWlan());

        // Turning it off first shows a dialog, so the preference stays true until the positive
        // button is pressed; confirming also turns auto sync off.
        sw.performClick();
        assertTrue(prefs.getAutoSyncOnlyWlan());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(prefs.getAutoSyncOnlyWlan());
        assertFalse(prefs.isAutoSync());
    }

    @Test
    public void aiRecordRowOpensTheAINotesSettingsWhenThatAppIsThere() {
        SettingsActivity a = start();
        // A height above zero shows the row is laid out even without the other app installed.
        assertTrue(a.findViewById(R.id.ai_record).getHeight() > 0);
        a.findViewById(R.id.ai_record).performClick();
        // Without that package, the click starts nothing.
        assertNull(shadowOf(a).getNextStartedActivity());

        // Installing a package with this name is enough for the click to start its SettingActivity
        // by explicit class name.
        PackageInfo pi = new PackageInfo();
        pi.packageName = "com.lenovo.levoice_notes";
        shadowOf(app.getPackageManager()).installPackage(pi);
        a.findViewById(R.id.ai_record).performClick();
        assertEquals("com.lenovo.levoice_notes.SettingActivity",
                shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void settingsFragmentSyncButtonAsksToSignInThenSyncsAndToastsTheResult() {
        // Starts from CTA_INIT. The first click moves the value to 2, initialises the data sync
        // once and, while signed out, leaves a dialog open instead of syncing.
        CommonPrefsUtils.getInstance(app).setCtaDialogShow(CommonPrefsUtils.CTA_INIT);
        SettingsActivity a = start();
        // commitNow attaches the fragment synchronously, so settings_sync can be found right away.
        a.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, SettingsFragment.Companion.newInstance()).commitNow();
        View button = a.findViewById(R.id.settings_sync);
        button.performClick();
        assertEquals(2, CommonPrefsUtils.getInstance(app).getCtaDialogShow());
        assertEquals(1, sync.inits);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(0, sync.syncs);

        // Once signed in, the same button syncs at once and shows a start toast; the result toast
        // comes from the end-of-sync broadcast after the looper is idled.
        LenovoIDApi.login(app, "ann");
        button.performClick();
        assertEquals(1, sync.syncs);
        assertEquals("sync start", ShadowToast.getTextOfLatestToast());
        app.sendBroadcast(new Intent("com.syteza.notes.SYNC_DATA_END").putExtra("sync_data_result", true));
        ShadowLooper.idleMainLooper();
        assertEquals("state:sync success", ShadowToast.getTextOfLatestToast());
    }
}
