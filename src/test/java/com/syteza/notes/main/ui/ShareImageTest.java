/*
 * Stores notes in the repository and opens ShareActivity with a note id in the share_data extra.
 * The first test draws one red stroke into an ink package and stores a note with text, a checked
 * item and that drawing. It then checks the ShareView layout, the picture handed to the chooser
 * through the file provider (size, red ink, light paper) and the gallery save. The second test
 * checks that a new intent with another id replaces the shown note. Both poll with real sleeps and
 * looper time, because the content fills in asynchronously.
 */
package com.syteza.notes.main.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evtatec.iink.ContentPackage;
import com.evtatec.iink.ContentPart;
import com.evtatec.iink.Editor;
import com.evtatec.iink.Engine;
import com.evtatec.iink.PointerTool;
import com.evtatec.iink.PointerType;
import com.lenovo.api.stylusdraw.data.ContentRepository;

import com.syteza.notes.data.Repositories;
import com.syteza.notes.data.entity.Note;
import com.syteza.notes.main.R;
import com.syteza.notes.main.utils.ImageUtils;
import com.syteza.notes.main.widget.ShareView;
import com.syteza.notes.utils.PermissionLauncher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** A note is shown as one picture that is handed to another app or saved to the gallery. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(instrumentedPackages = "com.lenovo.speech.vad")
public class ShareImageTest {

    @Test
    public void sharesAndSavesTheNoteAsAPicture() throws Exception {
        Application app = Repositories.context();
        shadowOf(app).grantPermissions(PermissionLauncher.Companion.getPermissionsImage());
        Note note = new Note();
        note.setTitle("Groceries");
        // The drawing part is written to disk before the note is stored, since the note refers to
        // it only by part id and folder.
        String partId = drawRedStroke(note.getImgFolder());
        // Three items: plain text (type 0), a checked item (type 2) and the drawing (type 4)
        // pointing at the part and the note's image folder.
        note.setData("[{\"type\":0,\"text\":\"Milk and bread\"},{\"type\":2,\"text\":\"Eggs\",\"check\":true},"
                + "{\"type\":4,\"name\":\"" + partId + "\",\"folder\":\"" + note.getImgFolder() + "\"}]");
        long id = Repositories.db().insert(note);

        ShareActivity activity = Robolectric.buildActivity(ShareActivity.class,
                new Intent(app, ShareActivity.class).putExtra("share_data", id)).setup().get();
        ShareView view = activity.findViewById(R.id.share_view);
        // Waits until ShareView has at least four children and the fourth, an ImageView, has a
        // drawable; up to 100 rounds of 20 ms sleep plus 100 ms of looper time.
        for (int i = 0; i < 100 && (view.getChildCount() < 4 || ((ImageView) view.getChildAt(3)).getDrawable() == null); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertEquals("Groceries", ((TextView) view.getChildAt(0)).getText().toString());
        assertTrue(Color.alpha(((TextView) view.getChildAt(0)).getCurrentTextColor()) > 0); // the title shows

        // The more button starts a chooser; the shared image is the EXTRA_STREAM of the intent
        // wrapped inside it.
        activity.findViewById(R.id.more).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Uri image = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM);
        // The image is served under the app's own file provider authority, so the test can read it
        // back through the content resolver.
        assertEquals("com.syteza.notes.fileprovider", image.getAuthority());
        Bitmap picture = BitmapFactory.decodeStream(app.getContentResolver().openInputStream(image));
        View layout = activity.findViewById(R.id.share_layout);
        // The picture must match the share layout's measured size pixel for pixel.
        assertEquals(layout.getWidth(), picture.getWidth());
        assertEquals(layout.getHeight(), picture.getHeight());
        int red = 0; // the drawing's ink
        // Every pixel is checked; it counts as ink when red is above 200 and green below 60, and
        // more than 100 such pixels show the stroke was drawn into the picture.
        for (int y = 0; y < picture.getHeight(); y++) {
            for (int x = 0; x < picture.getWidth(); x++) {
                int c = picture.getPixel(x, y);
                red += Color.red(c) > 200 && Color.green(c) < 60 ? 1 : 0;
            }
        }
        assertTrue("red pixels: " + red, red > 100);
        assertTrue(Color.luminance(picture.getPixel(0, picture.getHeight() - 1)) > 0.1f); // the paper, not black

        Thread.sleep(1100); // the buttons take one tap a second
        activity.findViewById(R.id.share_photo_save).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Only inserts into the external images table count, so any other insert made while
        // sharing is skipped.
        ContentValues saved = shadowOf(app.getContentResolver()).getInsertStatements().stream()
                .filter(s -> s.getUri().toString().startsWith(MediaStore.Images.Media.EXTERNAL_CONTENT_URI.toString()))
                .findFirst().get().getContentValues();
        assertTrue(saved.getAsString(MediaStore.Images.Media.RELATIVE_PATH).endsWith("/Notes"));
        assertTrue(ShadowToast.getTextOfLatestToast().contains("DCIM/Notes"));
        // The save also finishes the activity.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aNewIntentShowsItsOwnNote() throws Exception {
        Application app = Repositories.context();
        shadowOf(app).grantPermissions(PermissionLauncher.Companion.getPermissionsImage());
        // Two notes with different titles; their ids drive the first intent and the new one.
        long[] ids = new long[2];
        String[] titles = {"Groceries", "Holidays"};
        for (int i = 0; i < 2; i++) {
            Note note = new Note();
            note.setTitle(titles[i]);
            note.setData("[{\"type\":0,\"text\":\"" + titles[i] + "\"}]");
            ids[i] = Repositories.db().insert(note);
        }
        org.robolectric.android.controller.ActivityController<ShareActivity> controller = Robolectric.buildActivity(
                ShareActivity.class, new Intent(app, ShareActivity.class).putExtra("share_data", ids[0])).setup();
        ShareView view = controller.get().findViewById(R.id.share_view);
        for (int i = 0; i < 100 && !"Groceries".equals(shownTitle(view)); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        // newIntent reuses the same activity and view, so the title must change in place from
        // Groceries to Holidays.
        controller.newIntent(new Intent(app, ShareActivity.class).putExtra("share_data", ids[1]));
        for (int i = 0; i < 100 && !"Holidays".equals(shownTitle(view)); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertEquals("Holidays", shownTitle(view));
    }

    /**
     * Returns null while ShareView has no children yet, so the polling loops can call it before
     * content arrives.
     */
    private static String shownTitle(ShareView view) {
        return view.getChildCount() == 0 ? null : ((TextView) view.getChildAt(0)).getText().toString();
    }

    /** A drawing part in the note's ink package, as the editor leaves it: one red stroke. */
    private static String drawRedStroke(String folder) throws Exception {
        Engine engine = MainApplication.getEngine();
        ContentRepository repository = ContentRepository.getInstance();
        // Points the repository's engine directory at the note's root path before the package is
        // created.
        repository.setEngineDir(engine, ImageUtils.getRootPathOfNote(folder));
        ContentPackage contentPackage = repository.createPackage(folder);
        ContentPart part = repository.getPart(contentPackage, repository.createPart(contentPackage));
        // A 160x160 renderer with an empty callback; nothing is displayed, the editor only needs
        // it to take pointer input.
        Editor editor = engine.createEditor(engine.createRenderer(160, 160, (renderer, layers) -> { }));
        editor.setPart(part);
        // Opaque red pen of width 1, which is what the red-pixel count in the first test looks
        // for.
        editor.getToolController().setToolStyle(PointerTool.PEN, "color: #FF0000FF; -myscript-pen-width: 1");
        // Down, move and up make one stroke through (50,50), (150,100) and (250,150) at times 0,
        // 10 and 20.
        editor.pointerDown(50, 50, 0, 1, PointerType.PEN, 1);
        editor.pointerMove(150, 100, 10, 1, PointerType.PEN, 1);
        editor.pointerUp(250, 150, 20, 1, PointerType.PEN, 1);
        // Saved before anything closes, so the part is on disk; editor, part and package are then
        // closed in that order.
        contentPackage.save();
        editor.close();
        part.close();
        contentPackage.close();
        return part.getId();
    }
}
