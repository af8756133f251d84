/*
 * Runs the sync engine end to end against local sync and file servers started for each test, with
 * in-memory Device objects acting as the app's data source. Each test switches devices by calling
 * use, which points the mapping singleton at that device's own database and reinitialises
 * XUISyncApi with the device. It then calls sync, which starts a sync and waits for the final
 * status broadcast. The engine's managers are process-wide singletons that keep the first context
 * they get. So setUp clears them and the cached mapping DAOs, then starts the servers and writes
 * their URLs into the app's metadata.
 */
package com.syteza.sync.engine;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import com.syteza.fss.server.FssServer;
import com.syteza.sync.api.FileNode;
import com.syteza.sync.api.IDataAccessProxy;
import com.syteza.sync.api.TextNode;
import com.syteza.sync.api.XUISyncApi;
import com.syteza.sync.db.MappingDao;
import com.syteza.sync.server.SyncServer;
import com.syteza.notes.sync.SyncTestApp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@Config(application = SyncTestApp.class)
public class SyncEngineTest {
    /**
     * Each test instance gets new servers; setUp starts them and tearDown stops them.
     */
    final SyncServer server = new SyncServer();
    final FssServer fss = new FssServer();
    Context context;

    /** a device's notes (luid to text) and files (under one folder, at the same path on every device) */
    static class Device implements IDataAccessProxy {
        /**
         * Notes are kept in insertion order and keyed by luid. The update time comes from put, so
         * a test controls which side looks newer.
         */
        final Map<String, TextNode> notes = new LinkedHashMap<>();
        final String name;
        final File dir;

        Device(String name, File dir) {
            this.name = name;
            this.dir = dir;
            dir.mkdirs();
        }

        /**
         * Returns a copy, so the engine can add or delete notes while it still walks the list.
         */
        @Override public Iterator<TextNode> getTextAll(String u, String t) { return new ArrayList<>(notes.values()).iterator(); }
        @Override public Iterator<TextNode> getTextList(String u, String t, int s, int e) { return null; }
        @Override public TextNode getText(String u, String luid) { return notes.get(luid); }
        @Override public int getTextCount(String u, String t) { return notes.size(); }
        /**
         * A new luid is n, then the current note count, then the device name; for example, device
         * b's first download is n0b. Added notes get update time 5 and updated notes get 6.
         */
        @Override public String addText(String u, String text) { return put("n" + notes.size() + name, text, 5); }
        @Override public boolean deleteText(String u, String luid) { notes.remove(luid); return true; }
        @Override public boolean updateText(String u, String luid, String text) { put(luid, text, 6); return true; }
        /**
         * Lists every file in the folder, each under the luid img# plus its file name. Two devices
         * sharing a folder therefore see each other's files unless the test deletes them.
         */
        @Override public Iterator<FileNode> getFileAll(String u, String t) {
            ArrayList<FileNode> l = new ArrayList<>();
            for (File f : dir.listFiles()) {
                FileNode n = new FileNode();
                n.luid = "img#" + f.getName();
                n.path = f.getPath();
                l.add(n);
            }
            return l.iterator();
        }
        @Override public Iterator<FileNode> getFileList(String u, String t, int s, int e) { return null; }
        @Override public FileNode getFile(String u, String luid) { return null; }
        @Override public int getFileCount(String u, String t) { return 0; }
        /**
         * The luid is derived from the file name the same way getFileAll derives it, so a
         * downloaded file maps to the luid the folder listing gives.
         */
        @Override public String addFile(String u, String path, String refid) { return "img#" + new File(path).getName(); }
        @Override public boolean deleteFile(String u, String luid) { return true; }
        @Override public boolean updateFile(String u, String luid, String path) { return true; }

        /**
         * Stores or replaces the note under luid with the given update time, and returns the luid.
         */
        String put(String luid, String text, long time) {
            TextNode n = new TextNode();
            n.luid = luid;
            n.text = text;
            n.updateTime = time;
            notes.put(luid, n);
            return luid;
        }
    }

    @Before
    public void setUp() throws Exception {
        resetSingletons();
        context = RuntimeEnvironment.getApplication();
        // The URL each server returns from start is written as application metadata, where the
        // sync and file clients look up their server.
        com.syteza.fss.api.FssCloudApiTest.setMetaData(context, "com.syteza.sync.SERVER_URL", server.start());
        com.syteza.fss.api.FssCloudApiTest.setMetaData(context, "com.syteza.fss.SERVER_URL", fss.start());
    }

    @After
    public void tearDown() {
        server.stop();
        fss.stop();
    }

    /**
     * Holds one mapping DAO per device name for the current test, so switching back to a device
     * reuses its mapping database. resetSingletons clears it.
     */
    private static final Map<String, MappingDao> mappingsOf = new java.util.HashMap<>();

    /**
     * Drops the process-wide instances that keep the first context they were given: each test has
     * its own application and servers.
     */
    public static void resetSingletons() throws Exception {
        // Class names are given as strings, so a class that is absent from the classpath is
        // skipped instead of failing the test.
        String[] names = {"com.syteza.sync.msg.checkmsg.CheckMsgManager", "com.syteza.sync.msg.getoplistmsg.GetOpListMsgManager",
                "com.syteza.sync.engine.checkmsg.CheckMsgSender", "com.syteza.sync.engine.oplist.OpListFetcher",
                "com.syteza.sync.engine.merge.MappingMerger", "com.syteza.fss.file.FssPermission", "com.syteza.fss.api.FssCloudApi",
                "com.syteza.notes.sync.cloud.DataSyncImpl", "com.syteza.notes.sync.backup.CloudServiceImpl"};
        ArrayList<String> all = new ArrayList<>(java.util.Arrays.asList(names));
        // Adds the eight op managers. Each package name is the lowercased op plus msg; for
        // example, UploadCreateText gives
        // com.syteza.sync.msg.op.uploadcreatetextmsg.UploadCreateTextMsgManager.
        for (String op : new String[]{"UploadCreateText", "UploadUpdateText", "DownloadCreateText", "DownloadUpdateText",
                "UploadCreateFile", "UploadUpdateFile", "DownloadCreateFile", "DownloadUpdateFile"}) {
            all.add("com.syteza.sync.msg.op." + op.toLowerCase() + "msg." + op + "MsgManager");
        }
        for (String name : all) {
            Class<?> c;
            try {
                c = Class.forName(name);
            } catch (ClassNotFoundException e) {
                continue;
            }
            // Only static, non-String fields named instance or mInstance are set to null, which
            // drops the object the class held from an earlier test.
            for (Field f : c.getDeclaredFields()) {
                if (java.lang.reflect.Modifier.isStatic(f.getModifiers()) && f.getType() != String.class
                        && (f.getName().equals("instance") || f.getName().equals("mInstance"))) {
                    f.setAccessible(true);
                    f.set(null, null);
                }
            }
        }
        mappingsOf.clear();
    }

    /** Gives the device its own mapping database (sync-NAME.db): a second device on one test machine. */
    public static void useMappings(final Context context, String name) throws Exception {
        // MappingDao is handled here rather than in resetSingletons, because its instance must
        // change with each device.
        Field f = MappingDao.class.getDeclaredField("instance");
        f.setAccessible(true);
        // On the first use of a name, nulls the singleton so getInstance creates a new DAO. It
        // then initialises that DAO with a context whose getDatabasePath ignores the requested
        // name and returns the path of sync-NAME.db, for example sync-b.db for device b.
        if (!mappingsOf.containsKey(name)) {
            f.set(null, null);
            final String db = "sync-" + name + ".db";
            MappingDao.getInstance().init(new ContextWrapper(context) {
                @Override
                public File getDatabasePath(String n) {
                    return super.getDatabasePath(db);
                }
            });
            mappingsOf.put(name, MappingDao.getInstance());
        }
        // Always installs the cached DAO, so mappings are written for the device that is syncing
        // now.
        f.set(null, mappingsOf.get(name));
    }

    /** Makes dev the device that syncs: its notes, its own mapping database. */
    void use(Device dev) throws Exception {
        useMappings(context, dev.name);
        // Each device gets its own device id, dev- plus its name, so a and b sync as different
        // devices.
        XUISyncApi.getInstance().init(context, "YOUR_APP_ID", dev, "dev-" + dev.name);
    }

    /** Syncs the current device and returns the final state and error code of the status broadcast. */
    int[] sync(String token) throws Exception {
        // The result stays at -1, -1 if the sync never starts or no final state arrives in time.
        final int[] result = {-1, -1};
        BroadcastReceiver r = new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent i) {
                int state = i.getIntExtra("sync_state", -1);
                // The start broadcast is skipped, so the wait below continues until a later state
                // arrives; that last state and its error code are kept.
                if (state != SyncEngine.STATE_START) {
                    result[0] = state;
                    result[1] = i.getIntExtra("errcode", -1);
                }
            }
        };
        // The receiver is registered before the sync starts, so an early final broadcast cannot be
        // missed.
        context.registerReceiver(r, new IntentFilter(SyncEngine.ACTION_SYNC_STATUS));
        boolean started = XUISyncApi.getInstance().sync("u1", token, "");
        // Waits only if sync returned true. It runs up to 1000 rounds of 10 ms, about ten seconds,
        // idling the paused main looper each round so the receiver gets the broadcast.
        for (int i = 0; started && result[0] < 0 && i < 1000; i++) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        context.unregisterReceiver(r);
        return result;
    }

    @Test
    public void noteWithImageEditAndDeleteTravelBetweenTwoDevices() throws Exception {
        File files = new File(context.getFilesDir(), "img");
        Device a = new Device("a", files);
        Device b = new Device("b", files);
        // Update time 100 is below the 200 of b's later edit, so b's edit is the newer one.
        a.put("na", "{\"title\":\"hello\"}", 100);
        File image = new File(files, "p.png");
        byte[] bytes = {1, 2, 3, 4};
        Files.write(image.toPath(), bytes);

        use(a);
        assertEquals(SyncEngine.STATE_SUCCESS, sync("tok")[0]);
        // One note and one image are live on the server for user u1.
        assertEquals(2, server.liveCount("u1"));

        // b does not have the image yet
        assertTrue(image.delete());
        use(b);
        assertEquals(SyncEngine.STATE_SUCCESS, sync("tok")[0]);
        // The sync wrote the image back into the shared folder with its original bytes.
        assertArrayEquals(bytes, Files.readAllBytes(image.toPath()));
        assertEquals(1, b.notes.size());
        // b chose the luid of the downloaded note itself, so the test reads that luid from the
        // map.
        String luid = b.notes.keySet().iterator().next();
        assertEquals("{\"title\":\"hello\"}", b.notes.get(luid).text);

        b.put(luid, "{\"title\":\"edited\"}", 200);
        assertEquals(SyncEngine.STATE_SUCCESS, sync("tok")[0]);
        use(a);
        assertEquals(SyncEngine.STATE_SUCCESS, sync("tok")[0]);
        // a sees the edit under its own luid na, so the mapping database kept a's local id for the
        // note.
        assertEquals("{\"title\":\"edited\"}", a.notes.get("na").text);

        // Clearing a's notes makes the next sync upload a deletion, which b then applies.
        a.notes.clear();
        assertEquals(SyncEngine.STATE_SUCCESS, sync("tok")[0]);
        use(b);
        assertEquals(SyncEngine.STATE_SUCCESS, sync("tok")[0]);
        assertTrue(b.notes.isEmpty());
        // After the note is deleted, only the image is still live.
        assertEquals(1, server.liveCount("u1"));
    }

    @Test
    public void noTokenDoesNotStartAndServerRefusalFails() throws Exception {
        Device c = new Device("c", new File(context.getFilesDir(), "c"));
        use(c);
        // With an empty token, sync returns false and no sync starts.
        assertEquals(false, XUISyncApi.getInstance().sync("u1", "", ""));
        // a local id over 1000 characters fails the merge
        c.put(new String(new char[1001]).replace('\0', 'x'), "{}", 1);
        // The second slot is the errcode from the final broadcast, which must be 1010 for this
        // luid.
        assertEquals(1010, sync("tok")[1]);
        c.notes.clear();
        // Loopback port 1 is set as the sync server address, and the sync is expected to end with
        // error code 1001. Afterwards, isSync must report no sync in progress.
        com.syteza.fss.api.FssCloudApiTest.setMetaData(context, "com.syteza.sync.SERVER_URL", "http://127.0.0.1:1/");
        assertEquals(1001, sync("tok")[1]);
        assertEquals(false, XUISyncApi.getInstance().isSync());
    }
}
