/*
 * Creates image folders each holding one file, then runs NotesService directly with action 2 and a
 * list of image folder names, and with action 3 and a list of voice folder names. Only the named
 * folders must disappear; the third, never named, must remain. An action number the service does
 * not handle must throw IllegalArgumentException.
 */
package com.syteza.notes.data.service;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;

import com.syteza.notes.data.Repositories;
import com.syteza.notes.data.utils.DataUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

/** NotesService deletes a note's image and voice folders, as main/home/MainActivity asks it to. */
@RunWith(RobolectricTestRunner.class)
public class NotesServiceTest {
    private final Context context = Repositories.context();

    /**
     * Returns the folder, not the file. createNewFile is asserted true, so a file left over from
     * an earlier run makes the test fail here.
     */
    private File folderWithFile(String folder, String name) throws Exception {
        File file = new File(DataUtil.INSTANCE.getImageFolderPath(context, folder), name);
        file.getParentFile().mkdirs();
        assertTrue(file.createNewFile());
        return file.getParentFile();
    }

    /**
     * get() skips the service's start lifecycle; onHandleIntent runs on the test thread, so any
     * deletion is finished when this returns.
     */
    private void run(Intent intent) {
        NotesService service = Robolectric.buildService(NotesService.class, intent).get();
        service.onHandleIntent(intent);
    }

    @Test
    public void deletesImageAndVoiceFolders() throws Exception {
        File images = folderWithFile("1700000000000042", "img_1.jpg");
        // The voice folder is made under the same image folder path, so action 3 is expected to
        // resolve voice folder names there too.
        File voices = folderWithFile("1700000000000043", "voice_1.wav");
        File kept = folderWithFile("1700000000000044", "img_2.jpg");

        run(new Intent(context, NotesService.class).putExtra("action_name", 2)
                .putStringArrayListExtra("img_folders", new ArrayList<>(Arrays.asList(images.getName()))));
        run(new Intent(context, NotesService.class).putExtra("action_name", 3)
                .putStringArrayListExtra("voice_folders", new ArrayList<>(Arrays.asList(voices.getName()))));

        assertFalse(images.exists());
        assertFalse(voices.exists());
        assertTrue(kept.exists());
        assertThrows(IllegalArgumentException.class,
                () -> run(new Intent(context, NotesService.class).putExtra("action_name", 7)));
    }
}
