/*
 * Tests drag and drop through MainActivity with synthetic DragEvents. dropOn plays a whole drag
 * from outside the app on a view, and the tests then check the repository and the note content
 * rebuilt by saved. dragOut makes a real long press on the editor and reads the drag's local state
 * from the view root. droppedElsewhere then ends that drag outside the note. setUp resets static
 * state that would otherwise carry over from earlier tests in the same sandbox, then launches the
 * main activity. The idle and await helpers come from MainActivityTest.
 */
package com.syteza.notes.main.utils;

import static android.view.DragEvent.ACTION_DRAG_ENDED;
import static android.view.DragEvent.ACTION_DRAG_ENTERED;
import static android.view.DragEvent.ACTION_DRAG_LOCATION;
import static android.view.DragEvent.ACTION_DRAG_STARTED;
import static android.view.DragEvent.ACTION_DROP;
import static com.syteza.notes.main.home.MainActivityTest.await;
import static com.syteza.notes.main.home.MainActivityTest.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ClipData;
import android.content.ClipDescription;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.media.ImageReader;
import android.net.Uri;
import android.os.SystemClock;
import android.text.Editable;
import android.view.DragEvent;
import android.view.MotionEvent;
import android.view.Surface;
import android.content.Intent;
import android.view.View;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.syteza.notes.data.Repositories;
import com.syteza.notes.data.entity.Note;
import com.syteza.notes.data.repository.DbRepository;
import com.syteza.notes.main.R;
import com.syteza.notes.main.home.MainActivity;
import com.syteza.notes.main.home.MainActivityTest;
import com.syteza.notes.main.converter.ConvertJson2Span;
import com.syteza.notes.main.home.PreviewFragment;
import com.syteza.notes.main.ui.edit.spans.ImageSpan;
import com.syteza.notes.main.utils.dragdrop.DragBlockHelper;
import com.syteza.notes.main.utils.dragdrop.LocalDragData;
import com.syteza.notes.main.widget.NotesEditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.DragEventBuilder;
import org.robolectric.shadows.ShadowView;
import org.robolectric.shadows.ShadowWindowManagerGlobal;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.Map;

/** Drag and drop from the launcher's MainActivity: onto the list, into an open note, and out of one. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.lenovo.speech.vad") // one sandbox with the other doodle-view tests
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DragDropTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final DbRepository repo = Repositories.db();
    private MainActivity activity;

    @Before
    public void setUp() {
        MainActivityTest.resetLauncher(app, repo);
        ReflectionHelpers.setStaticField(DragBlockHelper.class, "longDragTime", 0L); // an earlier test's clock
        DragBlockHelper.setDragEnd(true);
        ReflectionHelpers.<Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear(); // roots of an earlier test's files dir
        // The activity is launched with an ACTION_MAIN intent, then the main looper runs for 100
        // ms before a test acts.
        activity = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        idle(100);
    }

    /** A drag from another app (no local state) over the view, dropped at (x, y). */
    private static void dropOn(View view, ClipData clip, float x, float y) {
        // The five actions follow the order the platform sends for a completed drop at one point.
        for (int action : new int[] {ACTION_DRAG_STARTED, ACTION_DRAG_ENTERED, ACTION_DRAG_LOCATION, ACTION_DROP, ACTION_DRAG_ENDED}) {
            // Every event carries the clip description, so the view can decide by MIME type. Only
            // the drop carries the data itself, and only ACTION_DRAG_ENDED reports a successful
            // result.
            DragEventBuilder event = DragEventBuilder.newBuilder().setAction(action).setX(x).setY(y)
                    .setClipDescription(clip.getDescription()).setResult(action == ACTION_DRAG_ENDED);
            // No local state is set, which is how a drag from another app arrives.
            view.dispatchDragEvent((action == ACTION_DROP ? event.setClipData(clip) : event).build());
        }
        idle(50);
    }

    @Test
    public void textDroppedOnTheListBecomesANewNote() throws Exception {
        // The plain text has two lines: the first becomes the title and the second stays in the
        // body.
        dropOn(activity.findViewById(R.id.recycler_layout), ClipData.newPlainText(null, "Milk\nEggs"), 10, 10);
        assertTrue(await(() -> repo.getAll().size() == 1));
        RecyclerView list = activity.findViewById(R.id.notes_list);
        // The list must show the new note too, not only the database.
        assertTrue(await(() -> list.getAdapter().getItemCount() == 1));
        // Once both waits pass, the test waits another 300 ms and idles. A second note created
        // late by the same drop would then show up in the count below.
        Thread.sleep(300);
        idle(300);
        List<Note> notes = repo.getAll();
        assertEquals(1, notes.size()); // one note for one drop
        assertEquals("Milk", notes.get(0).getTitle());
        assertTrue(notes.get(0).getPlain().contains("Eggs"));
    }

    /** A new note from the add button, open in the editor with some text in it. */
    private PreviewFragment newNote(String text) throws Exception {
        activity.findViewById(R.id.btn_add_note).performClick();
        // The add button opens the new note in the fragment held in pre_container.
        PreviewFragment preview = (PreviewFragment) activity.getSupportFragmentManager().findFragmentById(R.id.pre_container);
        // Waits until exactly one note is stored and it is the one the preview has open, so later
        // text lands in that note.
        assertTrue(await(() -> repo.getAll().size() == 1 && repo.getAll().get(0).getUuid().equals(preview.getNoteInfoUUID())));
        NotesEditText content = preview.getEditText();
        content.requestFocus();
        // The text is inserted at 0 into the empty editor, so it becomes the whole body. The later
        // startsWith check shows it was stored.
        content.getText().insert(0, text);
        idle(100);
        return preview;
    }

    private static ClipData image(int color) throws Exception {
        // A 200 by 100 PNG of one colour in a temp file. Its file URI goes out with MIME type
        // image/png, and the width and colour checks later confirm it came through.
        File png = File.createTempFile("photo", ".png");
        Bitmap photo = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        photo.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(png)) {
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return new ClipData(new ClipDescription("photo", new String[] {"image/png"}), new ClipData.Item(Uri.fromFile(png)));
    }

    private Editable saved(PreviewFragment preview) {
        // Rebuilds the note from its stored JSON with ConvertJson2Span, so the assertions see what
        // was saved rather than what the editor shows.
        return (Editable) new ConvertJson2Span(repo.getByUuid(preview.getNoteInfoUUID()).getData()).convert();
    }

    @Test
    public void textAndImageDroppedIntoAnOpenNoteAreSavedInIt() throws Exception {
        PreviewFragment preview = newNote("pack bags");
        NotesEditText content = preview.getEditText();
        // The drop lands on the bottom-right pixel, inside the editor past the existing text,
        // which the startsWith check below confirms is still first.
        dropOn(content, ClipData.newPlainText(null, "passport"), content.getWidth() - 1, content.getHeight() - 1);
        assertTrue(await(() -> saved(preview).toString().contains("passport")));
        assertTrue(saved(preview).toString().startsWith("pack bags"));

        dropOn(content, image(Color.BLUE), content.getWidth() - 1, content.getHeight() - 1);
        // The image shows up as an ImageSpan in the editor first and in the stored note only
        // later, so the two waits are separate.
        assertTrue(await(() -> content.getText().getSpans(0, content.length(), ImageSpan.class).length == 1));
        assertTrue(await(() -> saved(preview).getSpans(0, saved(preview).length(), ImageSpan.class).length == 1));
        ImageSpan image = saved(preview).getSpans(0, saved(preview).length(), ImageSpan.class)[0];
        // The saved span's bitmap is the dropped blue at (10, 10).
        assertEquals(Color.BLUE, image.getBitmap().getPixel(10, 10));
    }

    /** A long press on the selection, as a finger gives it; returns the drag's local state. */
    private static LocalDragData dragOut(NotesEditText content, int offset, boolean move) {
        // Cleared so a long press that starts no drag cannot be mistaken for the previous drag's
        // clip.
        ShadowWindowManagerGlobal.clearLastDragClipData();
        // Converts the text offset to view coordinates. x is the layout's horizontal position plus
        // padding, moved 1 px right so it falls on the character, and y is the middle of the
        // character's line.
        float x = content.getLayout().getPrimaryHorizontal(offset) + content.getTotalPaddingLeft() + 1;
        int line = content.getLayout().getLineForOffset(offset);
        float y = (content.getLayout().getLineTop(line) + content.getLayout().getLineBottom(line)) / 2f + content.getTotalPaddingTop();
        long now = SystemClock.uptimeMillis();
        content.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // Holding the pointer down for 1000 ms of looper time makes a long press.
        idle(1000);
        // With move set, the pointer goes 40 px to the right before it is lifted.
        if (move) content.dispatchTouchEvent(MotionEvent.obtain(now, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, x + 40, y, 0));
        content.dispatchTouchEvent(MotionEvent.obtain(now, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        idle(50);
        // The view root keeps the drag's local state in mLocalDragState, which is read here by
        // reflection.
        return ReflectionHelpers.getField(ReflectionHelpers.callInstanceMethod(content, "getViewRootImpl"), "mLocalDragState");
    }

    /** The drag, started over the note, leaves it and is dropped in another app. */
    private static void droppedElsewhere(View view, LocalDragData local) {
        // The drag exits the view with no drop on it and ends with a true result, as when another
        // app accepted it.
        for (int action : new int[] {ACTION_DRAG_STARTED, ACTION_DRAG_ENTERED, DragEvent.ACTION_DRAG_EXITED, ACTION_DRAG_ENDED})
            view.dispatchDragEvent(DragEventBuilder.newBuilder().setAction(action).setLocalState(local).setResult(true).build());
        idle(50);
    }

    @Test
    public void blocksDraggedOutOfANoteCarryTheirContent() throws Exception {
        PreviewFragment preview = newNote("pack bags\nbuy milk\n");
        NotesEditText content = preview.getEditText();
        dropOn(content, image(Color.BLUE), content.getWidth() - 1, content.getHeight() - 1);
        assertTrue(await(() -> content.getText().getSpans(0, content.length(), ImageSpan.class).length == 1));
        // the window's surface, which a device's window manager gives, and drawn drag shadows
        Surface window = ImageReader.newInstance(320, 400, PixelFormat.RGBA_8888, 1).getSurface();
        ReflectionHelpers.callInstanceMethod(ReflectionHelpers.getField(ReflectionHelpers.callInstanceMethod(content, "getViewRootImpl"), "mSurface"),
                "transferFrom", ReflectionHelpers.ClassParameter.from(Surface.class, window));
        ShadowView.setUseRealDrawTraversals(true);
        try {
            // In "pack bags\nbuy milk\n", offsets 10 to 18 are "buy milk", and offset 12 lies
            // inside that selection.
            content.setSelection(10, 18);
            LocalDragData text = dragOut(content, 12, false);
            assertEquals("buy milk", ShadowWindowManagerGlobal.getLastDragClipData().getItemAt(0).getText().toString());
            assertEquals("buy milk", text.getContentString().toString());
            // The local state names the note the drag came from.
            assertEquals((long) content.getNoteID(), text.getOriginId());
            droppedElsewhere(content, text);
            // 19 is the whole original length (9 + 1 + 8 + 1), so none of the text was removed.
            assertEquals("pack bags\nbuy milk\n", content.getText().toString().substring(0, 19)); // a copy went out

            Editable body = content.getText();
            ImageSpan image = body.getSpans(0, body.length(), ImageSpan.class)[0];
            // Collapses the selection so the next long press starts on the image rather than on
            // selected text.
            content.setSelection(0);
            LocalDragData picture = dragOut(content, body.getSpanStart(image), true); // held, then moved
            Uri uri = ShadowWindowManagerGlobal.getLastDragClipData().getItemAt(0).getUri();
            // The clip carries a URI whose last segment is the span's file name.
            assertEquals(image.getFileName(), uri.getLastPathSegment());
            // Opening the URI through the content resolver gives back the 200 px wide picture.
            assertEquals(200, BitmapFactory.decodeStream(app.getContentResolver().openInputStream(uri)).getWidth());
            assertEquals(image, picture.getImageSpans()[0]);
            droppedElsewhere(content, picture);
            // The editor still holds exactly one image after the drop elsewhere.
            assertEquals(1, content.getText().getSpans(0, content.length(), ImageSpan.class).length);
        } finally {
            // The draw traversal setting is static, so it is restored even when an assertion
            // fails.
            ShadowView.setUseRealDrawTraversals(false);
        }
    }
}
