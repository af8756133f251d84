/*
 * Builds an old notes.db by hand with raw SQL and stamps its schema version, then opens it through
 * Repositories.db() so the repository's open-time upgrade runs against it. For versions 1 and 2
 * the upgrade queues a NotesService start; upgradeAndRunService checks the action number it
 * carries, builds the service, injects both repositories by hand and runs the intent on the test
 * thread. The tests then read the converted notes back. A version 6 file must open unchanged and
 * queue no service. Each test starts with Repositories.reset().
 */
package com.syteza.notes.data.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;

import com.syteza.notes.data.Repositories;
import com.syteza.notes.data.entity.Note;
import com.syteza.notes.data.repository.DbRepository;
import com.syteza.notes.data.utils.DataUtil;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

/**
 * An older notes.db is upgraded on first open; the migration starts NotesService, whose actions 4
 * and 5 convert the old notes.
 */
@RunWith(RobolectricTestRunner.class)
public class MigrationTest {
    /**
     * Taken from Repositories, this context both locates notes.db and is the one whose queued
     * service starts are read later, so the file written here and the checked queue belong
     * together.
     */
    private final Context context = Repositories.context();

    /**
     * Version 1 schema; every legacy file gets this table, and version 1 keeps a note's content as
     * markup in body.
     */
    private static final String OLD_NOTES = "CREATE TABLE notes (_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,"
            + " title TEXT, body TEXT, createdTime INTEGER, modifiedTime INTEGER, isUpload INTEGER, firstPicPath TEXT)";
    /**
     * Left without its closing parenthesis on purpose: version 2 appends only ")", while version 6
     * appends its extra columns before closing it.
     */
    private static final String NOTES_V2 = "CREATE TABLE notes_v2 (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
            + " uuid TEXT NOT NULL DEFAULT '', title TEXT NOT NULL DEFAULT '', summary TEXT NOT NULL DEFAULT '',"
            + " plain TEXT NOT NULL DEFAULT '', first_img TEXT NOT NULL DEFAULT '', data TEXT NOT NULL DEFAULT '',"
            + " img_folder TEXT NOT NULL DEFAULT '', created_time INTEGER NOT NULL DEFAULT 0,"
            + " modified_time INTEGER NOT NULL DEFAULT 0, alerted_time INTEGER NOT NULL DEFAULT 0,"
            + " folder_id INTEGER NOT NULL DEFAULT 0, is_upload INTEGER NOT NULL DEFAULT 0";

    @Before
    public void setUp() throws Exception {
        Repositories.reset();
    }

    /**
     * Writes the file at the path the app opens, runs each statement, then sets the user version
     * that an open helper compares with its own to choose an upgrade. The parent folder may not
     * exist yet, hence mkdirs. The database is returned open so the caller can insert rows, and
     * the caller must close it before the repository opens the file.
     */
    private SQLiteDatabase legacy(int version, String... sql) {
        File file = context.getDatabasePath("notes.db");
        file.getParentFile().mkdirs();
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(file, null);
        for (String s : sql) {
            db.execSQL(s);
        }
        db.setVersion(version);
        return db;
    }

    /** Opens the database (running the migration) and runs the service start it asked for. */
    private DbRepository upgradeAndRunService(int action) {
        // getAllCount is called only so the repository opens the database; opening runs the
        // upgrade, which queues the service start read next.
        DbRepository repo = Repositories.db();
        repo.getAllCount();
        // getNextStartedService removes the recorded intent from the shadow's queue; if none was
        // queued it returns null and the next line fails.
        Intent intent = shadowOf(Repositories.context()).getNextStartedService();
        assertEquals(action, intent.getIntExtra("action_name", 0));
        // get() creates the service without running its start lifecycle, so the two repositories
        // that injection would supply are set through the generated members injector before
        // onHandleIntent runs synchronously.
        NotesService service = Robolectric.buildService(NotesService.class, intent).get();
        NotesService_MembersInjector.injectDbRepository(service, repo);
        NotesService_MembersInjector.injectOldDbRepository(service, Repositories.oldDb());
        service.onHandleIntent(intent);
        return repo;
    }

    @Test
    public void version1NotesAreConvertedFromTheirMarkup() throws Exception {
        // An empty file at a/b/c.jpg matches the a-b-c.jpg name in the markup below; the test
        // later expects it moved into the note's image folder and the a/b folder removed.
        File picture = new File(context.getFilesDir(), "a/b/c.jpg");
        picture.getParentFile().mkdirs();
        new FileOutputStream(picture).close();
        SQLiteDatabase db = legacy(1, OLD_NOTES);
        // Worked case: title "Shop\n" comes back as "Shop"; the body gives text "Eggs", a checked
        // item "milk" and a picture. The expected summary is "Eggs", plain is "Shop\nEggsmilk",
        // and data holds three entries: text "Shop\nEggs\n", the check, then the image.
        db.execSQL("INSERT INTO notes (title, body, createdTime, modifiedTime) VALUES (?, ?, 5, 6)", new Object[] {
                "Shop\n", "Eggs#check_start#true#check_end##check_txt_start#milk#check_txt_end##pic:start#a-b-c.jpg#pic:end#"});
        db.close();

        // Version 1 files must ask for action 4.
        DbRepository repo = upgradeAndRunService(4);

        List<Note> notes = repo.getAll();
        assertEquals(1, notes.size());
        Note note = notes.get(0);
        assertEquals("Shop", note.getTitle());
        assertEquals("Eggs", note.getSummary());
        assertEquals("Shop\nEggsmilk", note.getPlain());
        assertEquals(6, note.getModifiedTime());
        JSONArray data = new JSONArray(note.getData());
        assertEquals(3, data.length());
        assertEquals("Shop\nEggs\n", data.getJSONObject(0).getString("text"));
        assertTrue(data.getJSONObject(1).getBoolean("check"));
        assertEquals(note.getFirstImg(), data.getJSONObject(2).getString("name"));
        assertTrue(new File(DataUtil.INSTANCE.getImageAbsolutePath(context, note.getFirstImg(), note.getImgFolder())).exists());
        assertFalse(picture.getParentFile().exists());
        // The old notes table must be emptied once its rows are converted.
        assertTrue(Repositories.oldDb().getAll().isEmpty());
    }

    @Test
    public void version2NotesGetTheirFileColumns() {
        // Closes NOTES_V2 as is, giving a version 2 table without the later file columns.
        SQLiteDatabase db = legacy(2, OLD_NOTES, NOTES_V2 + ")");
        // One text, one image (type 1) and one voice entry (type 3); the upgrade must derive
        // first_img and lists of file names, each followed by a comma, so "p.jpg" becomes
        // "p.jpg,".
        db.execSQL("INSERT INTO notes_v2 (uuid, data) VALUES ('u1', ?)", new Object[] {
                "[{\"type\":0,\"text\":\"hi\"},{\"type\":1,\"name\":\"p.jpg\"},{\"type\":3,\"name\":\"v.wav\"}]"});
        db.close();

        // Version 2 files must ask for action 5.
        Note note = upgradeAndRunService(5).getByUuid("u1");
        assertEquals("p.jpg", note.getFirstImg());
        assertEquals("p.jpg,", note.getImgFiles());
        assertEquals("v.wav,", note.getVoiceFiles());
        assertEquals(-1, note.getAiNotesType());
    }

    @Test
    public void version6ClimbsStepByStepToTheSameSchema() {
        // The version 6 schema already has every column the earlier tests expect the upgrade to
        // add, so the file needs no conversion.
        String v6 = NOTES_V2 + ", ink_files TEXT NOT NULL DEFAULT '', ink_folder TEXT NOT NULL DEFAULT '',"
                + " img_files TEXT NOT NULL DEFAULT '', voice_files TEXT NOT NULL DEFAULT '', voice_folder TEXT NOT NULL DEFAULT '',"
                + " pen_size INTEGER NOT NULL DEFAULT 0, pen_type INTEGER NOT NULL DEFAULT 0, pen_color INTEGER NOT NULL DEFAULT 0,"
                + " rubber_type INTEGER NOT NULL DEFAULT 0, rubber_size INTEGER NOT NULL DEFAULT 0, is_dark INTEGER NOT NULL DEFAULT 0,"
                + " ai_notes_id TEXT NOT NULL DEFAULT '', ai_notes_time INTEGER NOT NULL DEFAULT -1,"
                + " ai_notes_type INTEGER NOT NULL DEFAULT -1, ai_notes_status INTEGER NOT NULL DEFAULT -1,"
                + " ai_notes_image TEXT NOT NULL DEFAULT '')";
        SQLiteDatabase db = legacy(6, OLD_NOTES, v6);
        db.execSQL("INSERT INTO notes_v2 (uuid, title) VALUES ('u6', 'kept')");
        db.close();

        DbRepository repo = Repositories.db();
        assertEquals("kept", repo.getByUuid("u6").getTitle());
        // null here means the open queued no service start at all.
        assertEquals(null, shadowOf(Repositories.context()).getNextStartedService());
    }
}
