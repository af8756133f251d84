/*
 * The first test runs a real update check against a loopback TedServer. It checks which offered
 * files are written, recorded, removed or held back, and which dots are uploaded. Then it connects
 * Wi-Fi through Robolectric shadows, and a receiver check brings in the held file. The other two
 * tests swap static UpdateManager state to drive UpdateCheckTask.run and
 * UpdateReceiver.checkUpdate directly, and both require threadIdle to be true afterwards. Every
 * static field a test changes is restored in finally.
 */
package com.valvario;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.calrorix.android.common.update.config.UpdateConfig;
import com.calrorix.sdk.TedSdk;
import com.calrorix.sdk.yellow.update.Updater;
import com.calrorix.server.TedServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicBoolean;

@RunWith(RobolectricTestRunner.class)
public class UpdateCheckTest {

    @Test
    public void aCheckTakesTheServiceFilesByTheirRulesAndWifiBringsTheHeldBackOne() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Port 0 lets the system choose a free port, and url() builds each address with the port
        // actually bound.
        TedServer server = new TedServer(0);
        File files = app.getFilesDir();
        // The ini file points [update] at the check endpoint, turns dotting on, and points
        // [dotting] at the dot upload endpoint.
        Files.write(new File(files, "ted_config.ini").toPath(), ("[update]\nurl=" + server.url("/update/check")
                + "\ndotting=1\n[dotting]\nurl=" + server.url("/dot/upload") + "\n").getBytes(StandardCharsets.UTF_8));
        // stale.dat exists beforehand, so the remove entry has a file to delete.
        Files.write(new File(files, "stale.dat").toPath(), new byte[]{1});
        // The arguments are group, name, path, content, local rule and delay rule. This file's
        // content "7200000" becomes UPDATE_INTERVAL_TIME once it is applied.
        server.addUpdateFile("download", "update_time.cfg", "update_time.cfg", "7200000", null, null);
        // Its delay rule $WIFI is false while no Wi-Fi network is set, so the file is listed in
        // delayed.json instead of being written.
        server.addUpdateFile("download", "night.dat", "night.dat", "night", null, "$WIFI");
        // The local rule $SDK < 21 is false at SDK 35, so old.dat is neither taken nor delayed.
        server.addUpdateFile("auto", "old.dat", "old.dat", "old", "$SDK < 21", null);
        server.addUpdateFile("remove", "stale.dat", "stale.dat", "", null, null);
        UpdateManager.updateContext = null; // another test's application may hold it
        // Applying update_time.cfg changes this static, so the old value is kept and restored in
        // finally.
        long interval = UpdateConfig.UPDATE_INTERVAL_TIME;
        try {
            TedSdk.initialize(app, TedSdk.INIT_YELLOW_PAGE); // starts the Updater
            Updater.syncCheckImmediately();

            // The first check sent carries sdk 35, Robolectric's SDK level in this run.
            assertEquals(35, server.getUpdateChecks().get(0).getInt("sdk"));
            // taken, recorded and applied through the Updater
            assertEquals("7200000", new String(Files.readAllBytes(new File(files, "update_time.cfg").toPath())));
            assertEquals(7200000L, UpdateConfig.UPDATE_INTERVAL_TIME);
            // Records of the files taken are kept in u1/settings.json under the files folder.
            String records = new String(Files.readAllBytes(new File(files, "u1/settings.json").toPath()));
            assertTrue(records, records.contains("update_time.cfg"));
            assertFalse(new File(files, "stale.dat").exists());
            // the local rule drops old.dat; night.dat waits for Wi-Fi
            assertFalse(new File(files, "old.dat").exists());
            assertFalse(new File(files, "night.dat").exists());
            String delayed = new String(Files.readAllBytes(new File(files, "u1/delayed.json").toPath()));
            assertTrue(delayed.contains("night.dat") && !delayed.contains("old.dat"));
            // Dots are uploaded off the test thread, so this polls up to 50 times 100 ms, five
            // seconds in all, for two of them.
            for (int i = 0; i < 50 && server.getDots().size() < 2; i++) Thread.sleep(100);
            String dots = server.getDots().toString(); // start and finish, uploaded apart
            // Sub-functions 1 and 2 must both appear, a dot must name update_time.cfg, and the
            // held-back night.dat must have no dot.
            assertTrue(dots, dots.contains("\"sub_func\":\"1\"") && dots.contains("\"sub_func\":\"2\"")
                    && dots.contains("\"file\":\"update_time.cfg\"") && !dots.contains("night.dat"));

            // Wi-Fi up: the receiver's next check is due at once and brings night.dat
            NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                    ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
            ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
            // Both the active network and the TYPE_WIFI entry are set, so either lookup sees Wi-Fi
            // connected.
            shadowOf(cm).setActiveNetworkInfo(wifi);
            shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
            // The download finishes on another thread, so the test polls up to ten seconds for
            // night.dat.
            UpdateManager.receiver.checkUpdate(false);
            File night = new File(files, "night.dat");
            for (int i = 0; i < 100 && !night.exists(); i++) Thread.sleep(100);
            assertTrue(night.exists());
            // Once night.dat is taken, the delayed list empties and u1/delayed.json is deleted.
            for (int i = 0; i < 50 && UpdatePrefs.getInstance(app).isDelayedExist(); i++) Thread.sleep(100);
            assertFalse(new File(files, "u1/delayed.json").exists());
        } finally {
            // The Updater is stopped first, then the interval is restored and the server is
            // stopped.
            Updater.terminate();
            UpdateConfig.UPDATE_INTERVAL_TIME = interval;
            server.stop();
        }
    }

    /** A check that fails with an exception leaves the updater free, so later checks still run. */
    @Test
    public void aFailedCheckDoesNotBlockLaterChecks() {
        // The static state is saved so that finally can put it back.
        AtomicBoolean idle = UpdateManager.threadIdle;
        boolean keepAwake = UpdateManager.keepAwake;
        try {
            UpdateManager.threadIdle = new AtomicBoolean(false); // as checkUpdate leaves it for its task
            UpdateManager.keepAwake = false;
            // run must not rethrow: an exception escaping here would fail the test before the
            // assertion.
            new UpdateCheckTask(new UpdateManager.UpdateReceiver() {
                @Override
                void runUpdateCheck() {
                    throw new IllegalStateException("no answer");
                }
            }).run();
            assertTrue(UpdateManager.threadIdle.get());
        } finally {
            UpdateManager.threadIdle = idle;
            UpdateManager.keepAwake = keepAwake;
        }
    }

    /** A check whose task ends before checkUpdate returns leaves the updater free for the next one. */
    @Test
    public void aCheckThatEndsAtOnceLeavesTheUpdaterFree() throws Exception {
        // executor is a private static field, so reflection swaps it for a synchronous one and
        // puts the original back.
        Field executor = UpdateManager.class.getDeclaredField("executor");
        executor.setAccessible(true);
        Object given = executor.get(null);
        AtomicBoolean idle = UpdateManager.threadIdle;
        UpdateContext context = UpdateManager.updateContext;
        boolean keepAwake = UpdateManager.keepAwake;
        try {
            executor.set(null, new BackgroundTaskExecutor("now") {
                @Override
                public void executeDelayed(Runnable task, int delayMillis) {
                    task.run(); // the delay drawn is 0 and the task ends before checkUpdate goes on
                }
            });
            // threadIdle starts true so that checkUpdate accepts the check; the assertion requires
            // it to be true again after a task that ended before checkUpdate returned.
            UpdateManager.threadIdle = new AtomicBoolean(true);
            UpdateManager.keepAwake = false;
            // Without an UpdateContext there is no application for checkUpdate to work with, so a
            // fresh one is built for the test.
            UpdateManager.updateContext = new UpdateContext(RuntimeEnvironment.getApplication(), true);
            new UpdateManager.UpdateReceiver() {
                @Override
                void runUpdateCheck() {
                }
            }.checkUpdate(true);
            assertTrue(UpdateManager.threadIdle.get());
        } finally {
            executor.set(null, given);
            UpdateManager.threadIdle = idle;
            UpdateManager.updateContext = context;
            UpdateManager.keepAwake = keepAwake;
        }
    }
}
