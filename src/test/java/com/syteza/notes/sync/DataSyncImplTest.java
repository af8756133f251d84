/*
 * Runs DataSyncImpl against a sync server and a file server started for each test, with two
 * in-memory Room databases acting as two devices. setUp resets the engine singletons, writes the
 * servers' URLs into the app's metadata, sets the CTA state, logs in and reports Wi-Fi. syncNow
 * picks the named device's mappings, starts a sync and waits for the app's end-of-sync broadcast.
 * count runs an action and tallies the engine's status broadcasts of one state over a fixed wait;
 * the auto-sync test uses it to show when a sync starts or is canceled.
 */
package com.syteza.notes.sync;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.wifi.WifiManager;
import android.os.Looper;

import androidx.room.Room;

import com.lenovo.lsf.lenovoid.LenovoIDApi;
import com.syteza.fss.api.FssCloudApiTest;
import com.syteza.fss.server.FssServer;
import com.syteza.notes.common.utils.CommonPrefsUtils;
import com.syteza.notes.data.entity.Note;
import com.syteza.notes.data.repository.DbRepository;
import com.syteza.notes.data.repository.DbRepositoryImpl;
import com.syteza.notes.data.source.db.NoteDatabase;
import com.syteza.notes.data.utils.DataUtil;
import com.syteza.notes.sync.backup.CloudServiceImpl;
import com.syteza.notes.sync.cloud.DataSyncImpl;
import com.syteza.notes.sync.utils.SyncPrefsUtils;
import com.syteza.sync.engine.SyncEngine;
import com.syteza.sync.engine.SyncEngineTest;
import com.syteza.sync.server.SyncServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.List;

/** Sync now on two devices (two note databases) through the app's DataSyncImpl and DataAccessProxyImpl. */
@RunWith(RobolectricTestRunner.class)
@Config(application = SyncTestApp.class)
public class DataSyncImplTest {
    /**
     * A new pair of servers per test instance; start() returns the URL put into metadata, and
     * tearDown stops both.
     */
    final SyncServer server = new SyncServer();
    final FssServer fss = new FssServer();
    Context context;

    @Before
    public void setUp() throws Exception {
        // Cleared first, so engine singletons from an earlier test do not carry into this one.
        com.syteza.sync.engine.SyncEngineTest.resetSingletons();
        context = RuntimeEnvironment.getApplication();
        FssCloudApiTest.setMetaData(context, "com.syteza.sync.SERVER_URL", server.start());
        FssCloudApiTest.setMetaData(context, "com.syteza.fss.SERVER_URL", fss.start());
        CommonPrefsUtils.Companion.getInstance(context).setCtaDialogShow(2);
        LenovoIDApi.login(context, "alice");
        // Wi-Fi by default; a test that needs cellular calls network(context, false).
        network(context, true);
    }

    @After
    public void tearDown() {
        server.stop();
        fss.stop();
    }

    DbRepository newDevice() {
        // Each call builds its own database, so the two devices share only the servers and the
        // app's files directory.
        NoteDatabase db = Room.inMemoryDatabaseBuilder(context, NoteDatabase.class).allowMainThreadQueries().build();
        return new DbRepositoryImpl(db.noteDao());
    }

    /**
     * Sync now on the device; the engine's status broadcast reaches SyncDataReceiver, and the app's
     * end-of-sync broadcast carries the result.
     */
    boolean syncNow(String device, DbRepository repo) throws Exception {
        // Picks the engine's mappings for the named device before this device's sync object is
        // created.
        SyncEngineTest.useMappings(context, device);
        DataSyncImpl sync = new DataSyncImpl(context, repo);
        sync.init();
        // Null means no broadcast yet; a failed sync and a timeout both make syncNow return false.
        final Boolean[] result = {null};
        BroadcastReceiver r = new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent i) {
                result[0] = i.getBooleanExtra("sync_data_result", false);
            }
        };
        context.registerReceiver(r, new IntentFilter("com.syteza.notes.SYNC_DATA_END"));
        sync.syncData();
        // Up to 1000 rounds of idling the main looper and sleeping 10 ms, about 10 s; the sync
        // runs elsewhere, but its receivers run on the main looper.
        for (int i = 0; result[0] == null && i < 1000; i++) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        context.unregisterReceiver(r);
        return Boolean.TRUE.equals(result[0]);
    }

    @Test
    public void noteWithImageEditAndDeleteReachTheOtherDevice() throws Exception {
        DbRepository a = newDevice();
        DbRepository b = newDevice();
        Note note = new Note();
        note.setUuid("note-a");
        note.setTitle("hello");
        // Folder f1 ties the note to the image written below, which the sync uploads to the file
        // server.
        note.setImgFolder("f1");
        note.setModifiedTime(1000);
        a.insertAll(note);
        File image = new File(DataUtil.INSTANCE.getRootPath(context), "f1/p.png");
        image.getParentFile().mkdirs();
        byte[] bytes = {9, 8, 7};
        Files.write(image.toPath(), bytes);

        assertTrue(syncNow("a", a));
        // Both devices use one files directory, so deleting the image makes device b's sync
        // download it again, as the byte check shows.
        assertTrue(image.delete()); // the second device does not have it
        assertTrue(syncNow("b", b));
        List<Note> onB = b.getAll();
        assertEquals(1, onB.size());
        assertEquals("hello", onB.get(0).getTitle());
        assertArrayEquals(bytes, Files.readAllBytes(image.toPath()));

        Note edited = onB.get(0);
        edited.setTitle("edited");
        // The later modified time, 2000 against 1000, lets b's edit win when a syncs.
        edited.setModifiedTime(2000);
        b.update(edited);
        assertTrue(syncNow("b", b));
        assertTrue(syncNow("a", a));
        assertEquals("edited", a.getByUuid("note-a").getTitle());

        // The delete on a must reach b as a removal, leaving b with no notes.
        a.deleteByUuid("note-a");
        assertTrue(syncNow("a", a));
        assertTrue(syncNow("b", b));
        assertTrue(b.getAll().isEmpty());
    }

    @Test
    public void doodleNoteKeepsItsInkListOnTheOtherDevice() throws Exception {
        DbRepository a = newDevice();
        DbRepository b = newDevice();
        Note note = new Note();
        note.setUuid("doodle");
        // The data holds one entry of type 4 with its name and folder; inkFiles keeps its trailing
        // comma, and b must get that exact string back.
        note.setData("[{\"type\":4,\"name\":\"innk_1.png\",\"folder\":\"f2\"}]");
        note.setInkFiles("innk_1.png,");
        note.setModifiedTime(1000);
        a.insertAll(note);
        assertTrue(syncNow("a", a));
        assertTrue(syncNow("b", b));
        assertEquals("innk_1.png,", b.getAll().get(0).getInkFiles());
    }

    @Test
    public void signedOutDoesNotSyncAndAFailureReachesTheApp() throws Exception {
        // Signed out, syncData must not leave a sync running.
        LenovoIDApi.logout(context);
        DataSyncImpl sync = new DataSyncImpl(context, newDevice());
        sync.init();
        sync.syncData();
        assertFalse(sync.isSync());
        // a failed sync reaches the app as a failed result
        final Boolean[] result = {null};
        context.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent i) {
                // The default is true, so false can only come from the extra itself.
                result[0] = i.getBooleanExtra("sync_data_result", true);
            }
        }, new IntentFilter("com.syteza.notes.SYNC_DATA_END"));
        // A failed engine status with error 1205, sent to this package; the app must answer with
        // SYNC_DATA_END carrying false and store the code in the sync preferences.
        context.sendBroadcast(new Intent(SyncEngine.ACTION_SYNC_STATUS).setPackage(context.getPackageName())
                .putExtra("sync_state", SyncEngine.STATE_FAILED).putExtra("errcode", 1205));
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertEquals(false, result[0]);
        assertEquals(1205, SyncPrefsUtils.Companion.getInstance(context).getSyncErrorCode());
    }

    public static void network(Context context, boolean wifi) {
        // Replaces the active network's capabilities: internet always, plus a Wi-Fi or cellular
        // transport.
        ConnectivityManager cm = context.getSystemService(ConnectivityManager.class);
        NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
        Shadows.shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        Shadows.shadowOf(caps).addTransportType(wifi ? NetworkCapabilities.TRANSPORT_WIFI : NetworkCapabilities.TRANSPORT_CELLULAR);
        Shadows.shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), caps);
    }

    /** Runs the action, then counts the status broadcasts of the given state. */
    int count(int state, Runnable action) throws Exception {
        // There is no early exit: the loop always waits all 50 rounds, about half a second, and
        // returns the total seen in that window.
        final int[] seen = {0};
        BroadcastReceiver r = new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent i) {
                if (i.getIntExtra("sync_state", -1) == state) seen[0]++;
            }
        };
        context.registerReceiver(r, new IntentFilter(SyncEngine.ACTION_SYNC_STATUS));
        action.run();
        for (int i = 0; i < 50; i++) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        context.unregisterReceiver(r);
        return seen[0];
    }

    @Test
    public void autoSyncNeedsTheSwitchOnAndByDefaultWifi() throws Exception {
        DbRepository repo = newDevice();
        // Switch at 0, so the first autoSync must not start a sync.
        CloudServiceTest.installCloudService(context, 0);
        CloudServiceTest.initAndWait(context, (CloudServiceImpl) CloudServiceImpl.Companion.instance(repo));
        SyncEngineTest.useMappings(context, "g");
        DataSyncImpl sync = new DataSyncImpl(context, repo);
        sync.init();
        network(context, true);
        assertEquals(0, count(SyncEngine.STATE_START, sync::autoSync));
        CloudServiceTest.SwitchProvider.status = 1;
        // Reading the status again lets the cloud service pick up the switch, which is now 1.
        CloudServiceImpl.Companion.instance(repo).getSyncStatus(context);
        // Switch on but on cellular: with Wi-Fi-only at its default, auto sync still does not
        // start.
        network(context, false);
        assertEquals(0, count(SyncEngine.STATE_START, sync::autoSync));

        // a server that takes the request and does not answer: the sync stays running
        try (ServerSocket silent = new ServerSocket(0, 5, InetAddress.getLoopbackAddress())) {
            // Binding on loopback accepts the connection but never replies, so the started sync
            // keeps running long enough to be canceled.
            FssCloudApiTest.setMetaData(context, "com.syteza.sync.SERVER_URL", "http://127.0.0.1:" + silent.getLocalPort() + "/");
            network(context, true);
            // Back on Wi-Fi, exactly one start broadcast is expected, and the sync is still
            // running afterwards.
            assertEquals(1, count(SyncEngine.STATE_START, sync::autoSync));
            assertTrue(SyncPrefsUtils.Companion.getInstance(context).isAutoSync());
            assertTrue(sync.isSync());
            // Wi-Fi goes: NetWorkStateReceiver (registered by init) cancels the Wi-Fi-only auto sync
            network(context, false);
            // The Wi-Fi-disabled broadcast arrives with the network already cellular, and exactly
            // one canceled status must follow.
            assertEquals(1, count(SyncEngine.STATE_CANCELED, () -> context.sendBroadcast(
                    new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_DISABLED))));
            assertFalse(sync.isSync());
        }
    }
}
