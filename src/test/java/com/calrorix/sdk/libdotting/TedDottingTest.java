/*
 * Exercises TedDotting against a local TedServer. The asserts rely on DotSaveTask.run finishing
 * each save and any upload it causes before it returns, while TedDotting.dot works in the
 * background and is polled. The second test rebuilds the version-1 schema to check the database
 * upgrade.
 */
package com.calrorix.sdk.libdotting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.database.sqlite.SQLiteDatabase;

import com.calrorix.server.TedServer;
import com.valvario.DotDatabaseHelper;
import com.valvario.DotSaveTask;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class TedDottingTest {

    @Test
    public void dotsWaitInTheDatabaseUntilABatchOrAnImmediateDotUploadsThem() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        TedServer server = new TedServer(0);
        // The config, written before init, points dot uploads at the local server.
        Files.write(new File(app.getFilesDir(), "ted_config.ini").toPath(),
                ("[dotting]\nurl=" + server.url("/dot/upload") + "\n").getBytes(StandardCharsets.UTF_8));
        try {
            TedDotting.init(app);
            DotDatabaseHelper db = DotDatabaseHelper.getInstance(app);
            DotItem card = new DotItem.Builder().set("func", "card").build();
            new DotSaveTask(app, card).run();
            new DotSaveTask(app, new DotItem.Builder().set("func", "card").build()).run();
            // the same dot twice: one row with two event times, not uploaded yet
            assertEquals(1, db.loadAllDotItems().size());
            // Both saves share the generated key, so the row keeps two event times.
            assertEquals(2, db.loadAllDotItems().get(card.getGeneratedKey()).getEventTimeList().size());
            assertEquals(0, server.getDots().size());

            new DotSaveTask(app, new DotItem.Builder().set("func", "spam").setImmediate(true).build()).run();
            // An immediate dot is posted at once and alone; the waiting card dot stays behind.
            assertEquals(1, server.getDots().size());
            assertEquals("spam", server.getDots().get(0).getString("func"));

            for (int i = 1; i < TedDotting.UPLOAD_BATCH; i++) { // with the waiting "card" dot, a batch
                new DotSaveTask(app, new DotItem.Builder().set("n", i).build()).run();
            }
            // The loop adds UPLOAD_BATCH - 1 dots, and with the card row that is a full batch. Its
            // UPLOAD_BATCH dots are posted, the card's two times counting as one dot, after the
            // earlier spam. loadAllDotItems then gives null for the empty table.
            assertEquals(1 + TedDotting.UPLOAD_BATCH, server.getDots().size());
            assertNull(db.loadAllDotItems());

            // a batch dotted through the SDK at once is posted once
            for (int i = 0; i < TedDotting.UPLOAD_BATCH; i++) {
                TedDotting.dot(app, new DotItem.Builder().set("m", i).build());
            }
            // Polls up to 100 × 50 ms = 5 s until the table is empty and more than 2 ×
            // UPLOAD_BATCH dots have arrived; the extra 500 ms lets any duplicate post land before
            // counting.
            for (int t = 0; t < 100 && (db.loadAllDotItems() != null || server.getDots().size() <= TedDotting.UPLOAD_BATCH * 2); t++) {
                Thread.sleep(50);
            }
            Thread.sleep(500);
            Set<Object> posted = new HashSet<>();
            for (JSONObject dot : server.getDots()) if (dot.has("m")) posted.add(dot.get("m"));
            assertEquals(TedDotting.UPLOAD_BATCH, posted.size());
            // Distinct m values and the exact total of 1 + 2 × UPLOAD_BATCH show that each dot was
            // posted once.
            assertEquals(1 + 2 * TedDotting.UPLOAD_BATCH, server.getDots().size());
            assertNull(db.loadAllDotItems());
        } finally {
            server.stop();
        }
    }

    @Test
    public void aDatabaseUpgradedFromVersionOneDropsTheTimesOfDeletedDots() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        DotDatabaseHelper db = DotDatabaseHelper.getInstance(app);
        // back to version 1's schema in the helper's own file, so whoever opens it next upgrades it
        SQLiteDatabase old = db.getWritableDatabase();
        // Dropping both tables, recreating only the version-1 dot table and then closing makes the
        // next open run the upgrade.
        old.execSQL("DROP TABLE dot");
        old.execSQL("DROP TABLE dot_time");
        old.execSQL("CREATE TABLE dot (col_key VARCHAR(100) PRIMARY KEY, col_count INTEGER)");
        old.setVersion(1);
        db.close();

        DotItem share = new DotItem.Builder().set("func", "share").build();
        new DotSaveTask(app, share).run();
        db.deleteDots(new String[]{share.getGeneratedKey()});
        new DotSaveTask(app, new DotItem.Builder().set("func", "share").build()).run();
        int times = db.loadAllDotItems().get(share.getGeneratedKey()).getEventTimeList().size();
        // Deleted before the assert so the row is gone even if it fails. A count of one means the
        // first save's time went away with the deleted dot.
        db.deleteDots(new String[]{share.getGeneratedKey()});
        assertEquals(1, times);
    }
}
