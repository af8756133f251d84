package com.syteza.notes.main.utils;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipData;
import android.os.Looper;

import com.syteza.notes.analyze.UeAnalyze;
import com.syteza.notes.data.Repositories;
import com.syteza.notes.data.entity.Note;
import com.syteza.notes.data.repository.DbRepository;
import com.syteza.notes.main.ui.MainApplication;
import com.syteza.notes.sync.cloud.IDataSync;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.lang.reflect.Proxy;
import java.util.List;

/** Text dragged onto the note list becomes a new note: its first line the title. */
@RunWith(RobolectricTestRunner.class)
@Config(application = MainApplication.class)
public class AddNotesUtilsTest {

    @Test
    public void droppedTextIsSavedAsANewNote() throws Exception {
        Repositories.reset();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        UeAnalyze.init(activity.getApplication());
        DbRepository repository = Repositories.db();
        IDataSync noSync = (IDataSync) Proxy.newProxyInstance(IDataSync.class.getClassLoader(),
                new Class<?>[]{IDataSync.class}, (proxy, method, args) -> null);

        AddNotesUtils.createNotes(activity, new ClipData.Item("Milk\nEggs"), noSync, repository);
        List<Note> notes = null;
        for (int i = 0; i < 50 && (notes == null || notes.isEmpty()); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
            notes = repository.getAll();
        }
        assertEquals(1, notes.size());
        assertEquals("Milk", notes.get(0).getTitle());
    }
}
