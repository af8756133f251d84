/*
 * Exercises the note repository against the database built by the module factories. It checks that
 * insert returns the new row id and that getAll orders notes by modified time, newest first. It
 * also checks that keyword search matches plain text, that update and delete return affected row
 * counts, and that getByKey finds a note by the value of a named column.
 */
package com.syteza.notes.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.syteza.notes.data.entity.Note;
import com.syteza.notes.data.repository.DbRepository;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/** Notes are stored and read through DbRepository and NoteDao_Impl on notes.db. */
@RunWith(RobolectricTestRunner.class)
public class NoteRepositoryTest {

    @Before
    public void setUp() throws Exception {
        // Clears the database singletons, so a singleton opened in a previous test is not reused.
        Repositories.reset();
    }

    /**
     * Created and modified times are equal, so a fresh note's place in getAll follows the value
     * passed as created.
     */
    private static Note note(String title, String plain, long created) {
        Note note = new Note(true);
        note.setTitle(title);
        note.setPlain(plain);
        note.setCreatedTime(created);
        note.setModifiedTime(created);
        return note;
    }

    @Test
    public void storesUpdatesSearchesAndDeletesNotes() {
        DbRepository repo = Repositories.db();
        Note milk = note("Shopping", "buy milk", 100);
        Note call = note("Call", "call Anna", 200);
        // The returned id is stored on the note, so getById and deleteByIds below can address that
        // row.
        milk.setId(repo.insert(milk));
        call.setId(repo.insert(call));
        assertTrue(milk.getId() > 0);

        // call, modified at 200, must come before milk, modified at 100.
        assertEquals(Arrays.asList(call, milk), repo.getAll()); // newest modified first
        assertEquals("buy milk", repo.getById(String.valueOf(milk.getId())).getPlain());
        assertEquals(Arrays.asList(milk), repo.searchByKeyword("milk"));

        call.setPlain("call Anna and buy milk");
        // Moving call's modified time to 50 makes milk, at 100, the latest note, and the added
        // words make both notes match the search for milk.
        call.setModifiedTime(50);
        assertEquals(1, repo.update(call));
        assertEquals("call Anna and buy milk", repo.getByUuid(call.getUuid()).getPlain());
        assertEquals(milk, repo.getLatestNoteInfo());
        assertEquals(2, repo.searchByKeyword("milk").size());

        // delete returns 1 for the one removed row, and looking up that note's uuid then gives
        // null.
        assertEquals(1, repo.delete(milk));
        assertNull(repo.getByUuid(milk.getUuid()));
        assertEquals(1, repo.getAllCount());
        assertEquals(1, repo.deleteByIds(Arrays.asList(call.getId())));
        assertEquals(0, repo.getAllCount());
    }

    @Test
    public void findsTheNoteByTheValueOfAColumn() {
        DbRepository repo = Repositories.db();
        Note first = note("First", "one", 100);
        first.setImgFolder("f1");
        Note second = note("Second", "two", 200);
        second.setImgFolder("f2");
        repo.insertAll(first, second);
        assertEquals("Second", repo.getByKey("img_folder", "f2").getTitle());
    }
}
