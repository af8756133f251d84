/*
 * Drives PreviewViewModel.shareNote with a title field, a body editor and a note. The share starts
 * ActionDialogActivity; choose() builds it from the recorded intent, finds the ListView in its
 * latest dialog, clicks one option and returns the intent the host starts next. Option 1 sends the
 * title and body as text through a chooser. Option 2 targets a mail activity registered in the
 * package manager, with subject, text and the note's image as a file provider URI.
 */
package com.syteza.notes.main.common.share;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import androidx.activity.ComponentActivity;

import com.syteza.notes.data.Repositories;
import com.syteza.notes.data.entity.Note;
import com.syteza.notes.main.R;
import com.syteza.notes.main.home.ActionDialogActivity;
import com.syteza.notes.main.ui.viewmodel.PreviewViewModel;
import com.syteza.notes.main.utils.ImageUtils;
import com.syteza.notes.main.widget.NotesEditText;
import com.syteza.notes.utils.PermissionLauncher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

/** The note's share menu sends it as text (through the chooser) or by e-mail (to the mail app, with its image). */
@RunWith(RobolectricTestRunner.class)
public class ShareNoteTest {

    /**
     * The main looper is idled after shareNote and again after the click because the dialog start
     * and the final intent are both posted rather than run at once. Options are listed as photo,
     * text, e-mail, so index 1 is text and 2 is e-mail; position and id are passed as the same
     * number.
     */
    private Intent choose(ComponentActivity host, PreviewViewModel model, Note note, int option) {
        EditText title = new EditText(host);
        title.setText("Trip plan");
        NotesEditText content = new NotesEditText(host);
        content.setText("Pack the tent");
        model.shareNote(title, host, content, note, launcher, host);
        shadowOf(Looper.getMainLooper()).idle();
        Intent dialog = shadowOf(host).getNextStartedActivity();
        Robolectric.buildActivity(ActionDialogActivity.class, dialog).setup();
        list(ShadowDialog.getLatestDialog().getWindow().getDecorView()).performItemClick(null, option, option);
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(host).getNextStartedActivity();
    }

    /**
     * Set by the test before controller.setup(), so the launcher is built while the host activity
     * is not yet started.
     */
    private PermissionLauncher launcher;

    /**
     * Depth-first search returning the first ListView under the view, or null if there is none, in
     * which case the click in choose fails.
     */
    private static ListView list(View view) {
        if (view instanceof ListView) return (ListView) view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ListView found = list(((ViewGroup) view).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }

    @Test
    public void sharesTheNoteAsTextOrByMail() throws Exception {
        ActivityController<ComponentActivity> controller = Robolectric.buildActivity(ComponentActivity.class);
        ComponentActivity host = controller.get();
        launcher = new PermissionLauncher(host);
        controller.setup();
        // Grants the image permissions the launcher would otherwise ask for, so the share goes
        // straight on.
        shadowOf(host.getApplication()).grantPermissions(PermissionLauncher.Companion.getPermissionsImage());
        // The file sits where the note's type 1 entry points, folder f1 and name tent.jpg; three
        // bytes are enough for it to exist.
        File image = new File(ImageUtils.getImageAbsolutePath("tent.jpg", "f1"));
        image.getParentFile().mkdirs();
        Files.write(image.toPath(), new byte[] {1, 2, 3});
        Note note = new Note();
        note.setId(7L);
        note.setTitle("Trip plan");
        note.setData("[{\"type\":0,\"text\":\"Pack the tent\"},{\"type\":1,\"name\":\"tent.jpg\",\"folder\":\"f1\"}]");
        PreviewViewModel model = new PreviewViewModel(Repositories.db(), com.syteza.notes.main.ui.MainApplication.getInstance().dataSync);

        Intent chooser = choose(host, model, note, 1); // photo, text, e-mail
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent text = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("text/plain", text.getType());
        // The shared text is the title and the body joined by one newline.
        assertEquals("Trip plan\nPack the tent", text.getStringExtra(Intent.EXTRA_TEXT));

        ComponentName mail = new ComponentName("org.example.mail", "org.example.mail.Compose");
        shadowOf(host.getPackageManager()).addActivityIfNotPresent(mail);
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND_MULTIPLE);
        filter.addDataType("image/*");
        shadowOf(host.getPackageManager()).addIntentFilterForActivity(mail, filter);
        Intent email = choose(host, model, note, 2);
        assertEquals(mail, email.getComponent());
        assertEquals("Trip plan", email.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("Pack the tent", email.getStringExtra(Intent.EXTRA_TEXT));
        ArrayList<Uri> streams = email.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(1, streams.size());
        // The image goes out as a content URI of the app's file provider, not as a file URI.
        assertEquals("com.syteza.notes.fileprovider", streams.get(0).getAuthority());
    }
}
