/*
 * Exercises MainViewModel's note list, search and delete against the database repository, which is
 * reset before each test. The sync object answers every call with null. setUp builds fresh state,
 * add inserts notes, and await polls a LiveData, idling the main looper, until its value differs
 * from a given one. The test checks list order, the carried uuid, that search results stay put
 * when the key is null, and that deletion reaches the database.
 */
package com.syteza.notes.main.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.lifecycle.LiveData;

import com.syteza.notes.data.Repositories;
import com.syteza.notes.data.entity.Note;
import com.syteza.notes.data.repository.DbRepository;
import com.syteza.notes.sync.cloud.IDataSync;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** The note list, the search and the delete of the main screen, through MainViewModel on notes.db. */
@RunWith(RobolectricTestRunner.class)
public class MainViewModelTest {
    private DbRepository repo;
    private MainViewModel model;

    @Before
    public void setUp() throws Exception {
        Repositories.reset();
        com.syteza.notes.main.utils.ApplicationContext.context = Repositories.context();
        repo = Repositories.db();
        // A dynamic proxy stands in for IDataSync, so the view model gets an instance whose
        // methods all return null.
        IDataSync sync = (IDataSync) Proxy.newProxyInstance(IDataSync.class.getClassLoader(),
                new Class<?>[] {IDataSync.class}, (p, m, a) -> null);
        model = new MainViewModel(repo, Repositories.remote(), sync);
    }

    private Note add(String title, String plain, long time) {
        Note note = new Note(true);
        note.setTitle(title);
        note.setPlain(plain);
        note.setCreatedTime(time);
        note.setModifiedTime(time);
        // The id from insert is stored so deleteNoteByIds can later target this note.
        note.setId(repo.insert(note));
        return note;
    }

    /**
     * Compares by reference with ==, so pass the exact previous object. Gives up after 200 tries
     * of 10 ms, about two seconds, and returns the value even if it is unchanged.
     */
    private static <T> T await(LiveData<T> data, T old) throws InterruptedException {
        for (int i = 0; i < 200 && data.getValue() == old; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return data.getValue();
    }

    @Test
    public void listsSearchesAndDeletesNotes() throws Exception {
        Note milk = add("Shopping", "buy milk", 100);
        Note call = add("Call", "call Anna", 200);

        model.queryAllNote(true, milk.getUuid());
        // The expected order puts the note with time 200 before the one with 100. The third
        // element carries the uuid passed to queryAllNote.
        assertEquals(Arrays.asList(call, milk), await(model.getNotes(), null).getSecond());
        assertEquals(milk.getUuid(), model.getNotes().getValue().getThird());

        model.queryViaSearchKey("milk");
        assertEquals(Collections.singletonList(milk), await(model.getSearchNotes(), null));
        List<Note> found = model.getSearchNotes().getValue();
        model.queryViaSearchKey(null); // no key: the last result stays
        // Sleeping and idling gives any posted update a chance to land before checking that
        // nothing changed.
        Thread.sleep(50);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(found, model.getSearchNotes().getValue());

        // Captured so that await waits for the triple that replaces this one.
        kotlin.Triple<Boolean, List<Note>, String> before = model.getNotes().getValue();
        model.deleteNoteByIds(Collections.singletonList(milk.getId()), Collections.emptyList(), true);
        assertEquals(Collections.singletonList(call), await(model.getNotes(), before).getSecond());
        assertFalse(repo.getAll().contains(milk));
    }
}
