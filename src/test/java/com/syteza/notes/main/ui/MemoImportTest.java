/*
 * Writes into the app's data directory the files a stylus memo app leaves: an entinfo JSON naming
 * one pen file, page0, and a SQLite note row whose ent_path is that folder. It then drives the
 * import from the tips dialog through MemoAppDataActivity. Afterwards it checks the success toast
 * and that exactly one note titled sketch exists, with a type 4 drawing entry in its image folder
 * and a JPEG slice holding blue ink. It also checks notification 1's finish title and
 * MainActivity's 72dp thumbnail. The memo database's cached instance is cleared first, so the file
 * written here is the one opened.
 */
package com.syteza.notes.main.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;

import com.prinenor.data.MemoParsingUtilTest;
import com.syteza.notes.data.MemoRepositoryTest;
import com.syteza.notes.data.Repositories;
import com.syteza.notes.data.entity.Note;
import com.syteza.notes.data.source.db.MemoNoteDatabase;
import com.syteza.notes.main.R;
import com.syteza.notes.main.home.MainActivity;
import com.syteza.notes.main.home.MainActivityTest;
import com.syteza.notes.main.memo.MemoAppDataActivity;
import com.syteza.notes.main.memo.MemoAppDataUtils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

/** The memo app's notes (its database and pen files) are imported as notes with their drawing as images. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(instrumentedPackages = "com.lenovo.speech.vad", qualifiers = "w1280dp-h800dp-xlarge-land-mdpi")
public class MemoImportTest {

    @Test
    public void importsTheMemoNotesWithTheirDrawing() throws Exception {
        // Reflection nulls the static instance field so MemoNoteDatabase opens the file written
        // below instead of reusing a database cached by an earlier test.
        java.lang.reflect.Field memoDb = MemoNoteDatabase.class.getDeclaredField("instance");
        memoDb.setAccessible(true);
        memoDb.set(null, null); // the memo database of an earlier test; notes.db stays the app's
        Application app = Repositories.context();
        // Resets through MainActivityTest's helper, using the same application and note database
        // the checks read later.
        MainActivityTest.resetLauncher(app, Repositories.db());
        File ent = new File(app.getDataDir(), "styluspen/files/K-LePenCanvas2Ent/abc");
        ent.mkdirs();
        // entinfo lists one page whose ink is in the file named page0, written in the same folder.
        Files.write(new File(ent, "entinfo").toPath(),
                "{\"ent\":{\"pageList\":[{\"ink\":{\"fileName\":\"page0\",\"type\":4}}]}}".getBytes(StandardCharsets.UTF_8));
        // One stroke of three points in colour 0xFF0000FF, which in ARGB is opaque pure blue, the
        // colour the pixel count below searches for.
        Files.write(new File(ent, "page0").toPath(), MemoParsingUtilTest.penFile(new float[][][]{
                {{10, 20, 1000}, {300, 400, 1016}, {500, 450, 1032}}}, 0xFF0000FF));
        File file = new File(app.getDataDir(), "styluspen/databases/note_database");
        file.getParentFile().mkdirs();
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(file, null);
        db.execSQL(MemoRepositoryTest.MEMO_NOTE_TABLE);
        // One row titled sketch whose ent_path is the pen folder with a trailing slash; the other
        // columns get fixed values.
        db.execSQL("INSERT INTO note (note_title, ent_path, is_pinned, is_deleted, create_time, update_time, is_synced,"
                + " screen_ori, has_hover, is_darkmode, note_pentype, note_pensize, note_pencolor, note_marksize,"
                + " note_markcolor, note_rubbertype, note_rubbersize, auto_save) VALUES (?, ?, 0, 0, 10, 20,"
                + " 0,0,0,0,1,2,0,2,5,263,1,0)", new Object[] {"sketch", ent.getPath() + "/"});
        // The file carries user version 9 when MemoNoteDatabase opens it.
        db.setVersion(9);
        db.close();

        // A plain Activity hosts the tips dialog.
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        MemoAppDataUtils.INSTANCE.setNeedDataImport(true); // as MainActivity sets it when the launcher starts it
        MemoAppDataUtils.INSTANCE.showDataImportTipsDialog(home);
        MemoAppDataUtils.INSTANCE.getImportDialog().findViewById(R.id.dialog_data_import_button).performClick();
        // Robolectric records the activity the import button starts instead of launching it, so
        // MemoAppDataActivity is built from that intent by hand.
        Intent started = shadowOf(app).getNextStartedActivity();
        MemoAppDataActivity memo = Robolectric.buildActivity(MemoAppDataActivity.class, started).setup().get();
        // Each round sleeps 20 ms of real time for work off the main thread and advances the main
        // looper 100 ms, for up to 300 rounds, until the activity finishes.
        for (int i = 0; i < 300 && !memo.isFinishing(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        }

        // Finishing marks the end of the import; if the loop ran out first this fails.
        assertTrue(memo.isFinishing());
        assertEquals(app.getString(R.string.memo_data_import_success), ShadowToast.getTextOfLatestToast());
        List<Note> notes = Repositories.db().getAll().stream()
                .filter(n -> "sketch".equals(n.getTitle())).collect(java.util.stream.Collectors.toList());
        assertEquals(1, notes.size());
        // The note's data is a JSON array: item 0 is the image slice and item 1 the drawing entry.
        JSONArray data = new JSONArray(notes.get(0).getData());
        JSONObject slice = data.getJSONObject(0), doodle = data.getJSONObject(1);
        assertEquals(4, doodle.getInt("type"));
        assertEquals(notes.get(0).getImgFolder(), doodle.getString("folder"));
        // The slice image is read from files/images/<folder>/<name> and decoded.
        byte[] jpg = Files.readAllBytes(new File(app.getFilesDir(), "images/" + slice.getString("folder") + "/" + slice.getString("name")).toPath());
        Bitmap image = BitmapFactory.decodeByteArray(jpg, 0, jpg.length);
        int blue = 0;
        // Every second pixel in both directions is sampled; it counts as blue when blue is above
        // 150 and red below 100, so white paper does not count.
        for (int y = 0; y < image.getHeight(); y += 2) {
            for (int x = 0; x < image.getWidth(); x += 2) {
                int c = image.getPixel(x, y);
                if (Color.blue(c) > 150 && Color.red(c) < 100) blue++;
            }
        }
        assertTrue(blue > 20); // the memo's blue stroke is in the note's image
        NotificationManager nm = (NotificationManager) app.getSystemService(Application.NOTIFICATION_SERVICE);
        // Notification id 1 must carry the finish string as its title.
        Notification done = shadowOf(nm).getNotification(1);
        assertEquals(app.getString(R.string.memo_data_notification_finish), done.extras.getString(Notification.EXTRA_TITLE));

        // A fresh MainActivity lists the notes, and the imported note must be in row 0.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)).setup().get();
        androidx.recyclerview.widget.RecyclerView list = main.findViewById(R.id.notes_list);
        // Polls until the RecyclerView has bound its first row.
        assertTrue(MainActivityTest.await(() -> list.findViewHolderForAdapterPosition(0) != null));
        View picture = list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.item_picture_first);
        int thumbnail = app.getResources().getDimensionPixelSize(R.dimen.dp_72); // the page, not its 425x545 px
        // The first picture must be visible and exactly the square thumbnail size.
        assertTrue(picture.isShown() && picture.getWidth() == thumbnail && picture.getHeight() == thumbnail);
    }
}
