/*
 * Checks that the memo repository reads the memo database from a fixed path under the data
 * directory. It returns null when no file is there. Otherwise it returns only live notes, pinned
 * before unpinned, with show_rect parsed into a Rect, and it does so for schema versions 9 and 8.
 * The test writes that database itself through the platform SQLite API using the table definition
 * below, then reads it through Repositories.memoDb.
 */
package com.syteza.notes.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.database.sqlite.SQLiteDatabase;
import android.graphics.Rect;

import com.syteza.notes.data.entity.MemoNote;

import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.Dispatchers;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.List;

/** The memo app's database is read for the memo import. */
@RunWith(RobolectricTestRunner.class)
public class MemoRepositoryTest {
    /** The memo app's note table, as its database (version 9) holds it. */
    public static final String MEMO_NOTE_TABLE = "CREATE TABLE note (note_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, note_title TEXT,"
            + " note_text TEXT, thumb_path TEXT, is_pinned INTEGER NOT NULL, pen_write TEXT, ent_path TEXT,"
            + " is_deleted INTEGER NOT NULL, is_synced INTEGER NOT NULL, image_path TEXT, show_rect TEXT,"
            + " create_time INTEGER NOT NULL, update_time INTEGER NOT NULL, screen_ori INTEGER NOT NULL,"
            + " has_hover INTEGER NOT NULL, prcogniton_graffiti TEXT, is_darkmode INTEGER NOT NULL,"
            + " note_hovertext TEXT, note_pentype INTEGER NOT NULL, note_pensize INTEGER NOT NULL,"
            + " note_pencolor INTEGER NOT NULL, note_marksize INTEGER NOT NULL, note_markcolor INTEGER NOT NULL,"
            + " note_rubbertype INTEGER NOT NULL, note_rubbersize INTEGER NOT NULL, auto_save INTEGER NOT NULL,"
            + " all_text TEXT)";

    @Before
    public void setUp() throws Exception {
        // Clears the cached database singletons, so each test opens the file it creates and not a
        // handle left by an earlier test.
        Repositories.reset();
    }

    @SuppressWarnings("unchecked")
    private static List<MemoNote> readAll() throws Exception {
        // getAll is a suspend function; runBlocking on the unconfined dispatcher calls it from
        // Java and returns the result as Object, hence the unchecked cast.
        return (List<MemoNote>) BuildersKt.runBlocking(Dispatchers.getUnconfined(),
                (scope, continuation) -> Repositories.memoDb().getAll(continuation));
    }

    @Test
    public void readsTheMemoNotesLiveAndPinnedFirst() throws Exception {
        // This first read runs before any file exists, so null, not an empty list, means there is
        // no memo database.
        assertNull(readAll()); // no memo database on this device

        // The read above may have cached a database instance; clearing it makes the next read open
        // the file created below.
        Repositories.reset();
        // The parent folders are made first because openOrCreateDatabase does not create missing
        // directories.
        File file = new File(Repositories.context().getDataDir(), "styluspen/databases/note_database");
        file.getParentFile().mkdirs();
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(file, null);
        db.execSQL(MEMO_NOTE_TABLE);
        String insert = "INSERT INTO note (note_title, is_pinned, is_deleted, show_rect, create_time, update_time, is_synced,"
                + " screen_ori, has_hover, is_darkmode, note_pentype, note_pensize, note_pencolor, note_marksize,"
                + " note_markcolor, note_rubbertype, note_rubbersize, auto_save) VALUES (?, ?, ?, ?, ?, ?, 0,0,0,0,1,2,0,2,5,263,1,0)";
        // There are three rows: an unpinned live note with a rect and update time 300, a pinned
        // live note updated at 20, and a pinned deleted note updated at 900. Only the first two
        // must come back, with the pinned one first even though the other was updated later.
        db.execSQL(insert, new Object[] {"old", 0, 0, "1,2,30,40", 10, 300});
        db.execSQL(insert, new Object[] {"pinned", 1, 0, null, 10, 20});
        db.execSQL(insert, new Object[] {"deleted", 1, 1, null, 10, 900});
        db.setVersion(9);
        db.close();

        List<MemoNote> notes = readAll();
        assertEquals(2, notes.size());
        assertEquals("pinned", notes.get(0).title);
        assertEquals("old", notes.get(1).title);
        // The show_rect text "1,2,30,40" becomes left 1, top 2, right 30 and bottom 40.
        assertEquals(new Rect(1, 2, 30, 40), notes.get(1).showRect);
    }

    @Test
    public void readsAMemoDatabaseOfVersionEight() throws Exception {
        File file = new File(Repositories.context().getDataDir(), "styluspen/databases/note_database");
        file.getParentFile().mkdirs();
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(file, null);
        db.execSQL(MEMO_NOTE_TABLE); // version 9 added no column to version 8's table
        db.execSQL("INSERT INTO note (note_title, is_pinned, is_deleted, create_time, update_time, is_synced, screen_ori,"
                + " has_hover, is_darkmode, note_pentype, note_pensize, note_pencolor, note_marksize, note_markcolor,"
                + " note_rubbertype, note_rubbersize, auto_save) VALUES ('eight', 0,0,10,20,0,0,0,0,1,2,0,2,5,263,1,0)");
        // The same table under user_version 8 must still be read, since the two versions share one
        // column set.
        db.setVersion(8);
        db.close();

        assertEquals("eight", readAll().get(0).title);
    }
}
