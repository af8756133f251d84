/*
 * Tests how CloudServiceImpl reads the cloud-service switch and opens its page, and provides
 * helpers that SettingsActivityTest and DataSyncImplTest reuse. installCloudService makes the
 * package appear installed and registers SwitchProvider under the switch authority. SwitchProvider
 * answers every query with one row whose status column is its static status field, so a test can
 * flip the switch between reads. initAndWait calls init and then pumps the main looper until the
 * status-change broadcast arrives.
 */
package com.syteza.notes.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.BroadcastReceiver;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;

import androidx.room.Room;

import com.syteza.notes.data.repository.DbRepositoryImpl;
import com.syteza.notes.data.source.db.NoteDatabase;
import com.syteza.notes.sync.backup.CloudServiceImpl;
import com.syteza.notes.sync.utils.CloudServiceHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/** The cloud-service switch, read from the cloud-service app's provider, and the page it opens. */
@RunWith(RobolectricTestRunner.class)
@Config(application = SyncTestApp.class)
public class CloudServiceTest {
    /** the cloud-service app's switch provider: one row, column "status" */
    public static class SwitchProvider extends ContentProvider {
        /**
         * One static value read by every query, so changing it alters the next answer without
         * registering the provider again.
         */
        static int status;

        @Override public boolean onCreate() { return true; }
        /**
         * URI, projection and selection are ignored; each query returns a new one-row cursor.
         */
        @Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
            MatrixCursor c = new MatrixCursor(new String[]{"_id", "status"});
            c.addRow(new Object[]{1, status});
            return c;
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues v) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    Context context;

    /** Installs the cloud-service app (package and switch provider) with the switch at status. */
    public static void installCloudService(Context context, int status) {
        PackageInfo pi = new PackageInfo();
        // The package name comes from CloudServiceHelper, so the installed package is the one the
        // app checks.
        pi.packageName = CloudServiceHelper.CLOUD_SERVICE_PACKAGE_NAME_LENOVO;
        Shadows.shadowOf(context.getPackageManager()).installPackage(pi);
        // The order against the next line does not matter, because query reads status afresh each
        // time.
        Robolectric.buildContentProvider(SwitchProvider.class).create("com.lenovo.leos.cloud.sync.option");
        SwitchProvider.status = status;
    }

    /** init reads the switch in the background and tells the app with a broadcast. */
    public static void initAndWait(Context context, CloudServiceImpl cs) throws InterruptedException {
        // An array, so the anonymous receiver can set the flag.
        final boolean[] told = {false};
        BroadcastReceiver r = new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent i) {
                told[0] = true;
            }
        };
        // Registered before init so that a broadcast sent quickly is not missed.
        context.registerReceiver(r, new IntentFilter("com.syteza.notes.AUTO_SYNC_STATUS_CHAGNED"));
        cs.init(context);
        // init works in the background, so each round idles the main looper to deliver the
        // broadcast and sleeps 10 ms, for at most 500 rounds, about 5 s.
        for (int i = 0; !told[0] && i < 500; i++) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        context.unregisterReceiver(r);
        // Fails the calling test if no broadcast arrived within the wait.
        assertTrue(told[0]);
    }

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
    }

    @Test
    public void switchIsReadFromTheCloudServiceAndItsPageOpens() throws Exception {
        installCloudService(context, 1);
        CloudServiceImpl cs = new CloudServiceImpl(new DbRepositoryImpl(Room.inMemoryDatabaseBuilder(context,
                NoteDatabase.class).allowMainThreadQueries().build().noteDao()));
        initAndWait(context, cs);
        // getSyncStatus asks the provider again: after status is set to 0 below, both the returned
        // value and isAutoSyncOn change.
        assertEquals(1, cs.getSyncStatus(context));
        assertTrue(cs.isAutoSyncOn());
        SwitchProvider.status = 0;
        assertEquals(0, cs.getSyncStatus(context));
        assertFalse(cs.isAutoSyncOn());

        CloudServiceHelper.jumpToCloudService(context);
        assertEquals("lesync://ptn/backup_d_setting.do?entry=com.syteza.notes",
                Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
    }

    @Test
    public void withoutTheCloudServiceTheSwitchIsUnknown() throws Exception {
        CloudServiceImpl cs = new CloudServiceImpl(new DbRepositoryImpl(Room.inMemoryDatabaseBuilder(context,
                NoteDatabase.class).allowMainThreadQueries().build().noteDao()));
        initAndWait(context, cs);
        // With no package or provider installed, the status is -1 and auto sync counts as off.
        assertEquals(-1, cs.getSyncStatus(context));
        assertFalse(cs.isAutoSyncOn());
    }
}
