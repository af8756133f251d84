/*
 * Drives the note editor end to end under Robolectric. Each test builds an activity and works its
 * views through clicks, synthetic touches and shadowed system services. It then checks the note on
 * screen, or as read back from the database. After each input the helpers idle the main looper so
 * that posted work runs, and before a click or tap they zero FastClickUtil's static click time.
 * pickImage chains three steps: the picture button, the dialog activity that button starts, and
 * the activity result that brings the image back. strokes, jiix and inked read a drawing, either
 * through its exported JIIX text or through its bitmap.
 */
package com.syteza.notes.main.edit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.content.ComponentName;
import android.text.Spannable;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.text.Editable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.core.content.FileProvider;

import com.evtatec.iink.MimeType;
import com.google.gson.Gson;
import com.lenovo.api.stylusdraw.data.JiixBoxDef;
import com.lenovo.speech.server.AsrServer;
import com.syteza.notes.data.Repositories;
import com.syteza.notes.data.entity.Note;
import com.syteza.notes.data.utils.DataUtil;
import com.syteza.notes.main.converter.ConvertJson2Span;
import com.syteza.notes.main.R;
import com.syteza.notes.main.common.global.ConfigManager;
import com.syteza.notes.main.home.MainActivity;
import com.syteza.notes.main.home.PreviewFragment;
import com.syteza.notes.main.ui.edit.spans.EmptyGraffitiSpan;
import com.syteza.notes.main.ui.edit.spans.ImageSpan;
import com.syteza.notes.main.ui.edit.spans.TodoSpan;
import com.syteza.notes.main.ui.edit.spans.VoiceSpan;
import com.syteza.notes.main.ui.edit.voice.recog.RecognizerTest;
import com.syteza.notes.main.ui.viewmodel.NoteGraffitiHelper;
import com.syteza.notes.main.utils.FloatingViewUtils;
import com.syteza.notes.main.widget.NotesEditText;
import com.syteza.notes.main.widget.tuya.SdkCustomView;
import com.syteza.notes.utils.FastClickUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.Map;

/** The app from its launcher: a new note typed into, given a to-do, a camera photo, a drawing and a voice clip, shows them again. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.lenovo.speech.vad")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NoteEditorTest {
    /**
     * The Robolectric application of the running test, used for shadows, shared preferences and
     * system services.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Sleeps in real time and advances the main looper in 100 ms steps, so both worker threads and
     * posted main-thread work get time. ms is cut to whole steps: idle(250) runs two steps (200
     * ms), and anything under 100 runs none.
     */
    static void idle(int ms) throws InterruptedException {
        for (int i = 0; i < ms / 100; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    /** Clicks the view of that id seen on screen (the editor has a bar for each screen shape). */
    static void click(View root, int id) throws InterruptedException {
        // Zeroing the last click time lets this click pass the double-tap guard even right after
        // another click.
        ReflectionHelpers.setStaticField(FastClickUtil.class, "lastClickTime", 0L);
        // Only a shown, on-screen view of that id is clicked, because several bars carry the same
        // id. When nothing matches, find returns null and performClick throws a
        // NullPointerException.
        find(root, v -> v.getId() == id && seen(v)).performClick();
        idle(500);
    }

    /**
     * isShown alone is not enough: getGlobalVisibleRect is false for a view that is laid out but
     * lies wholly outside the visible area.
     */
    static boolean seen(View view) {
        return view.isShown() && view.getGlobalVisibleRect(new Rect());
    }

    /**
     * Depth-first, pre-order search. The view itself is tested first, then each child in order, so
     * the first match in layout order wins. It returns null when no view matches.
     */
    static View find(View view, java.util.function.Predicate<View> test) {
        if (test.test(view)) return view;
        // The instanceof test in the loop condition makes the loop run zero times for a leaf view.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), test);
            if (found != null) return found;
        }
        return null;
    }

    /** A finger's tap where the view shows on its window: it reaches whatever is there. */
    static void tap(View view) throws InterruptedException {
        ReflectionHelpers.setStaticField(FastClickUtil.class, "lastClickTime", 0L);
        // The tap point is the centre of the view in window coordinates: a 100x40 view at (20,
        // 300) is tapped at (70, 320).
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
        // The events go to the root view, not to the view itself, so they pass through normal
        // dispatch and whatever lies on top at that point takes the tap.
        touch(view.getRootView(), MotionEvent.ACTION_DOWN, x, y);
        touch(view.getRootView(), MotionEvent.ACTION_UP, x, y);
        idle(500);
    }

    private static void touch(View v, int action, float x, float y) {
        // Down time and event time are both now. The event comes from MotionEvent's pool and is
        // recycled once dispatched.
        long now = SystemClock.uptimeMillis();
        MotionEvent e = MotionEvent.obtain(now, now, action, x, y, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
    }

    /** Takes the image with the camera or picks it from the gallery, as the picture button's dialog and the result do. */
    static void pickImage(Activity activity, View root, int color, boolean camera) throws Exception {
        // A 200x100 PNG filled with one colour, so that a single pixel of the inserted image can
        // later prove it is this photo.
        File png = File.createTempFile("photo", ".png");
        Bitmap photo = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        photo.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(png)) {
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // FileProvider caches its path roots in a static map. Clearing it stops roots built for an
        // earlier test's temporary directories from resolving this test's files.
        ReflectionHelpers.<Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear(); // roots of an earlier test's dirs
        click(root, R.id.edit_activity_iv_pic);
        // The picture button starts the dialog activity instead of showing a dialog itself, so
        // that activity is built from the recorded intent to get its choice dialog.
        Intent dialog = shadowOf(activity).getNextStartedActivity();
        Robolectric.buildActivity(com.syteza.notes.main.home.ActionDialogActivity.class, dialog).setup();
        // In the choice list, item 0 is the camera and item 1 the gallery. The camera flag picks
        // between them.
        AlertDialog choice = (AlertDialog) ShadowDialog.getLatestDialog();
        ((ListView) find(choice.getWindow().getDecorView(), v -> v instanceof ListView)).performItemClick(null, camera ? 0 : 1, 1);
        // The choice starts an activity for result. Its intent is the one the result is delivered
        // against below.
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        if (camera) { // the camera app writes the photo where the app's file provider says
            // Copies the PNG to the output URI that the capture intent carries, as a camera app
            // would.
            try (OutputStream out = activity.getContentResolver().openOutputStream(pick.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
                Files.copy(png.toPath(), out);
            }
            ReflectionHelpers.<Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear(); // the roots of this test's dirs
        } else {
            // On the gallery path the started intent must be a pick.
            assertEquals(Intent.ACTION_PICK, pick.getAction());
        }
        // Both paths return RESULT_OK with the PNG's file URI as data.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        // Two seconds of idling give the image insertion time to finish before the caller reads
        // the spans.
        idle(2000);
    }

    @Test
    public void aNoteKeepsItsTextToDoImageDrawingAndVoiceClip() throws Exception {
        // As in MainActivityTest.resetLauncher, 2 marks consent given and the guide seen, so no
        // dialog covers the launcher.
        ConfigManager.getInstance(app).setCtaDialogShow(2);
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_MEDIA_IMAGES);
        // Every media source reports a 1000 ms duration, so the shadow player can prepare and play
        // voice clips.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        // A resolvable activity is registered for ACTION_IMAGE_CAPTURE, so the editor finds a
        // camera to take the photo.
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "camera";
        camera.activityInfo.name = "Camera";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        // The controller is kept so the first launcher can go through pause, stop and destroy
        // before the app is started again.
        ActivityController<MainActivity> launcher = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = launcher.get();
        idle(1000);
        main.findViewById(R.id.btn_add_note).performClick();
        idle(1000);
        // The new note opens in the launcher's preview container, not in a separate activity.
        PreviewFragment fragment = (PreviewFragment) main.getSupportFragmentManager().findFragmentById(R.id.pre_container);
        View root = fragment.requireView();
        // A fresh note starts in ADD mode, with both the title and the body on screen.
        assertEquals(NoteMode.ADD, fragment.mNoteModeManager.getMode());
        assertTrue(seen(fragment.getTitle()) && seen(fragment.getEditText()));

        // typed, made a to-do and ticked
        fragment.getTitle().setText("Trip");
        NotesEditText content = fragment.getEditText();
        content.requestFocus();
        // The text goes in at the cursor of the focused body, as typing would place it.
        content.getText().insert(content.getSelectionStart(), "pack bags");
        // The check button turns the line into a to-do. Calling onClick on its span then ticks it.
        click(root, R.id.edit_activity_iv_check);
        content.getText().getSpans(0, content.length(), TodoSpan.class)[0].onClick(content);

        // Moving the cursor to the end places the photo after the to-do line.
        content.setSelection(content.length());
        pickImage(main, root, Color.BLUE, true);

        // the pen button opens a drawing area below the text; a stroke; the pen bar's keyboard button leaves it
        touch(find(root, v -> v.getId() == R.id.edit_activity_iv_pen && seen(v)), MotionEvent.ACTION_DOWN, 5, 5);
        idle(1000);
        assertEquals(NoteMode.PEN, fragment.mNoteModeManager.getMode());
        // The current drawing view is read from the helper's private field, since the test has no
        // other handle on it.
        SdkCustomView drawing = ReflectionHelpers.getField(NoteGraffitiHelper.getInstance(), "mCurGraffitiView");
        View strokes = drawing.getDoodleInputView().getStrokeView();
        // One stroke from (50, 50) to (150, 100), in the stroke view's coordinates.
        touch(strokes, MotionEvent.ACTION_DOWN, 50, 50);
        touch(strokes, MotionEvent.ACTION_MOVE, 100, 80);
        touch(strokes, MotionEvent.ACTION_UP, 150, 100);
        idle(500);
        // the lasso rings the stroke; its menu's Copy adds a copy
        FloatingViewUtils.getInstance().getFloatView().findViewById(R.id.select_loop).performClick();
        // The lasso draws a closed rectangle from (30, 30) to (180, 130). It encloses the whole
        // stroke (x 50 to 150, y 50 to 100) and ends near its start.
        touch(strokes, MotionEvent.ACTION_DOWN, 30, 30);
        touch(strokes, MotionEvent.ACTION_MOVE, 180, 30);
        touch(strokes, MotionEvent.ACTION_MOVE, 180, 130);
        touch(strokes, MotionEvent.ACTION_MOVE, 30, 130);
        // Releasing closes the ring. The first child of the popup that follows is then clicked as
        // Copy.
        touch(strokes, MotionEvent.ACTION_UP, 30, 40);
        ((ViewGroup) shadowOf(app).getLatestPopupWindow().getContentView()).getChildAt(0).performClick();
        idle(1000);
        // The original stroke and its copy make two items in the exported JIIX.
        assertEquals(2, strokes(drawing));
        FloatingViewUtils.getInstance().getFloatView().findViewById(R.id.note_keyboard).performClick();
        idle(1500);

        // a voice clip, recorded only (as EditorVoiceTest)
        ShadowSystemProperties.override("ro.config.zui.region", "row");
        // The microphone feed is test audio generated by RecognizerTest.tones.
        ByteArrayInputStream mic = new ByteArrayInputStream(RecognizerTest.tones("5"));
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
                // Sleeping size/128 ms per read paces the feed: a 3200-byte read waits 25 ms.
                SystemClock.sleep(size / 128);
                int n = mic.read(data, offset, size);
                // Once the stream is drained, reads still report a full buffer. The recorder
                // therefore keeps running until it is stopped, instead of seeing an end or an
                // error.
                return n > 0 ? n : size;
            }
        });
        content.requestFocus();
        content.setSelection(content.length());
        // The local speech server is closed when the try block ends.
        try (AsrServer server = new AsrServer(0)) {
            // Points the online engine's URL in shared preferences at the local server; commit
            // writes it before recording starts.
            app.getSharedPreferences("lasf_settings", 0).edit()
                    .putString("onlineEngine_lasf_ServerURL", server.getUrl() + "/lasf/cloudasr").commit();
            click(root, R.id.edit_activity_iv_voice);
            // Waits, for at most 100 steps, until the recorder has read all of the fed audio.
            for (int i = 0; i < 100 && mic.available() > 0; i++) idle(100);
            View done = find(root, v -> v.getId() == R.id.iv_complete && seen(v)); // the recording bar's end
            int[] at = new int[2];
            done.getLocationOnScreen(at);
            // An up event 5 px inside the complete button's screen position, dispatched through
            // the activity, ends the recording.
            main.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, at[0] + 5, at[1] + 5, 0));
            // Waits, for at most 50 steps, until the body is enabled again and the recording bar
            // has gone.
            for (int i = 0; i < 50 && (!content.isEnabled() || done.isShown()); i++) idle(100);
            assertFalse(done.isShown());
        }
        // Finishing the edit saves the note before the launcher is destroyed.
        click(root, R.id.tv_title_edit_finish);
        launcher.pause().stop().destroy();

        // the app started again shows the note
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle(1500);
        // click takes the first shown row in layout order.
        click(again.findViewById(R.id.notes_list), R.id.item_layout); // the note in the list
        idle(1000);
        PreviewFragment reopened = (PreviewFragment) again.getSupportFragmentManager().findFragmentById(R.id.pre_container);
        // The same UUID proves the reopened note is the saved one, not a new note.
        assertEquals(fragment.getNoteInfoUUID(), reopened.getNoteInfoUUID());
        assertEquals("Trip", reopened.getTitle().getText().toString());
        assertTrue(reopened.getEditText().isShown());
        Editable body = reopened.getEditText().getText();
        // The body starts with the to-do's line, and the other items follow it.
        assertTrue(body.toString().startsWith("pack bags\n"));
        TodoSpan[] todos = body.getSpans(0, body.length(), TodoSpan.class);
        // Exactly one to-do, still ticked after the save and reload.
        assertTrue(todos.length == 1 && todos[0].isChecked());
        ImageSpan[] images = body.getSpans(0, body.length(), ImageSpan.class);
        assertEquals(1, images.length);
        // The pixel at (10, 10) of the reloaded image still has the photo's blue.
        assertEquals(Color.BLUE, images[0].getBitmap().getPixel(10, 10));
        EmptyGraffitiSpan[] drawings = body.getSpans(0, body.length(), EmptyGraffitiSpan.class);
        assertEquals(1, drawings.length);
        // More than 20 mostly opaque, low-red pixels show that the ink itself was saved, not only
        // an empty frame.
        assertTrue(inked(drawings[0].getBitmap()) > 20);
        // The drawing span's part id looks up its canvas in the graffiti engine.
        SdkCustomView shown = NoteGraffitiHelper.getInstance().getEngine().getOpenedViewById(drawings[0].getPartId());
        assertTrue(shown.isShown() && strokes(shown) == 2); // its canvas is open again, and takes a stroke
        touch(shown.getDoodleInputView().getStrokeView(), MotionEvent.ACTION_DOWN, 200, 60);
        touch(shown.getDoodleInputView().getStrokeView(), MotionEvent.ACTION_UP, 260, 100);
        // One new stroke raises the count from 2 to 3, so the reopened canvas still takes input.
        assertEquals(3, strokes(shown));
        VoiceSpan[] clips = body.getSpans(0, body.length(), VoiceSpan.class);
        assertEquals(1, clips.length);
        // The clip file in the note's folder must be longer than 3 * 9600 = 28800 bytes.
        assertTrue(new File(DataUtil.INSTANCE.getImageFolderPath(app, clips[0].getFolder()), clips[0].getFileName()).length() > 3 * 9600);
    }

    /**
     * The full-screen editor's controller. openEditActivity sets it, and closeEditor takes it down
     * after each test.
     */
    private ActivityController<EditActivity> editor;

    @After
    public void closeEditor() {
        if (editor != null) editor.pause().stop().destroy(); // its static flags go back to the launcher's
        ReflectionHelpers.setStaticField(FastClickUtil.class, "lastClickTimeAddNote", 0L); // the next test's clock starts again
    }

    /** Opens the full-screen editor on a new note. */
    private PreviewFragment openEditActivity() throws Exception {
        // setup takes the editor through create, start and resume. A second of idling then lets
        // its fragment load the new note.
        editor = Robolectric.buildActivity(EditActivity.class).setup();
        idle(1000);
        // The editor hosts the fragment in edit_container, not in the launcher's pre_container.
        return (PreviewFragment) editor.get().getSupportFragmentManager().findFragmentById(R.id.edit_container);
    }

    /** The note as saved, read back as the editor reads it. */
    private static Spannable saved(PreviewFragment fragment) throws Exception {
        // Idles first so that a save posted by the last action reaches the database.
        idle(1000);
        String data = Repositories.db().getByUuid(fragment.getNoteInfoUUID()).getData();
        // Converts the stored JSON back to spans, so checks see what a reopened note would show.
        return new ConvertJson2Span(data).convert();
    }

    @Test
    public void overTheLockScreenAToDoTickedAndUntickedIsSavedUnticked() throws Exception {
        // A locked keyguard and a top task of EditActivity make the editor open as it does over
        // the lock screen.
        shadowOf(app.getSystemService(KeyguardManager.class)).setKeyguardLocked(true);
        ActivityManager.RunningTaskInfo top = new ActivityManager.RunningTaskInfo();
        top.topActivity = new ComponentName(app, EditActivity.class);
        shadowOf(app.getSystemService(ActivityManager.class)).setTasks(List.of(top));
        PreviewFragment fragment = openEditActivity();
        EditActivity edit = (EditActivity) fragment.requireActivity();
        // isScreenOff and show-when-locked confirm that the lock-screen path was taken.
        assertTrue(edit.isScreenOff() && shadowOf(edit).getShowWhenLocked());

        NotesEditText content = fragment.getEditText();
        content.requestFocus();
        content.getText().insert(0, "milk");
        click(fragment.requireView(), R.id.edit_activity_iv_check);
        // The first onClick ticks the to-do. The assertion checks the tick, and a second onClick
        // unticks it.
        content.getText().getSpans(0, content.length(), TodoSpan.class)[0].onClick(content);
        assertTrue(content.getText().getSpans(0, 4, TodoSpan.class)[0].isChecked());
        content.getText().getSpans(0, content.length(), TodoSpan.class)[0].onClick(content);
        // Back finishes the editor, which saves the note.
        click(fragment.requireView(), R.id.back_main);
        assertTrue(edit.isFinishing());
        // The range 0 to 4 covers the to-do's text.
        TodoSpan[] todos = saved(fragment).getSpans(0, 4, TodoSpan.class);
        assertTrue(todos.length == 1 && !todos[0].isChecked());
    }

    @Test
    public void theChosenImageSizeIsKeptInTheSavedNote() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        PreviewFragment fragment = openEditActivity();
        NotesEditText content = fragment.getEditText();
        content.requestFocus();
        pickImage(fragment.requireActivity(), fragment.requireView(), Color.RED, false);
        ImageSpan image = content.getText().getSpans(0, content.length(), ImageSpan.class)[0];
        // The buttons are paired by index with the size each must store: small with MIN, big with
        // MAX, original with DEFAULT.
        int[] buttons = {R.id.tv_small_pic, R.id.tv_big_pic, R.id.tv_origin_pic};
        ImageSpan.ImageSpanSizeType[] sizes = {ImageSpan.ImageSpanSizeType.MIN, ImageSpan.ImageSpanSizeType.MAX, ImageSpan.ImageSpanSizeType.DEFAULT};
        for (int i = 0; i < 3; i++) {
            content.requestFocus();
            // Calls the fragment's long-click handler directly to open the size popup.
            fragment.onImageLongClicked(image); // the editor's long press on the picture
            shadowOf(app).getLatestPopupWindow().getContentView().findViewById(buttons[i]).performClick();
            Spannable note = saved(fragment);
            // The saved span's size type must equal the chosen size's number.
            assertEquals(sizes[i].getNum(), note.getSpans(0, note.length(), ImageSpan.class)[0].getSizeType());
        }
    }

    @Test
    public void aKeptNoteIsSharedAsTextThroughTheShownShareButton() throws Exception {
        ConfigManager.getInstance(app).setCtaDialogShow(2);
        // The note is stored before the launcher starts. Its data is a single item of type 0
        // holding the body text.
        Note kept = new Note(true);
        kept.setTitle("Trip");
        kept.setPlain("pack bags");
        kept.setData("[{\"type\":0,\"text\":\"pack bags\"}]");
        Repositories.db().insert(kept);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle(1500);
        click(main.findViewById(R.id.notes_list), R.id.item_layout);
        idle(1000);
        PreviewFragment fragment = (PreviewFragment) main.getSupportFragmentManager().findFragmentById(R.id.pre_container);
        // An opened kept note is in SHOW mode, where the share button is on screen.
        assertEquals(NoteMode.SHOW, fragment.mNoteModeManager.getMode());
        // tap sends a touch through the window, so only a visible button that nothing covers can
        // take it.
        tap(fragment.requireView().findViewById(R.id.iv_title_show_share));
        // The share button starts the dialog activity, which is built here from its intent to get
        // the choice list.
        Robolectric.buildActivity(com.syteza.notes.main.home.ActionDialogActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        ListView items = (ListView) find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), v -> v instanceof ListView);
        int[] names = {R.string.share_by_photo, R.string.share_by_text, R.string.share_by_email};
        // The list offers photo, text and email, in that order.
        for (int i = 0; i < 3; i++) assertEquals(app.getString(names[i]), items.getAdapter().getItem(i));
        // Position 1 shares the note as text.
        items.performItemClick(null, 1, 1);
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The shared text is the title and the body joined by a newline.
        assertEquals("Trip\npack bags", chooser.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void theExtraLargePenSizeDrawsTheWideStroke() throws Exception {
        ConfigManager.getInstance(app).setCtaDialogShow(2);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle(1000);
        main.findViewById(R.id.btn_add_note).performClick();
        idle(1000);
        PreviewFragment fragment = (PreviewFragment) main.getSupportFragmentManager().findFragmentById(R.id.pre_container);
        touch(find(fragment.requireView(), v -> v.getId() == R.id.edit_activity_iv_pen && seen(v)), MotionEvent.ACTION_DOWN, 5, 5);
        idle(1000);
        FloatingViewUtils.getInstance().getFloatView().findViewById(R.id.toolbar_pen).performClick(); // the pen's sizes
        idle(500);
        tap(shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.pen_size_extralarge));
        SdkCustomView drawing = ReflectionHelpers.getField(NoteGraffitiHelper.getInstance(), "mCurGraffitiView");
        View strokes = drawing.getDoodleInputView().getStrokeView();
        // The stroke is horizontal at y = 60, so the height of its bounding box is the line's
        // width.
        touch(strokes, MotionEvent.ACTION_DOWN, 50, 60);
        touch(strokes, MotionEvent.ACTION_MOVE, 100, 60);
        touch(strokes, MotionEvent.ACTION_UP, 150, 60);
        idle(500);
        assertEquals(4.8f, jiix(drawing).boundingBox.height, 0.01f); // the line's width, in mm
    }

    /**
     * Counts the items in the exported JIIX: after the copy in the first test, the original and
     * its copy give 2.
     */
    private static int strokes(SdkCustomView drawing) {
        return jiix(drawing).items.length;
    }

    private static JiixBoxDef jiix(SdkCustomView drawing) {
        // Exports the editor content as JIIX text, which Gson parses into JiixBoxDef's items and
        // bounding box.
        String jiix = drawing.getDoodleInputView().getDrawingEditorView().getEditor().export_(null, MimeType.JIIX);
        return new Gson().fromJson(jiix, JiixBoxDef.class);
    }

    /**
     * Counts pixels with alpha above 128 and red below 80 as ink. Opaque black counts; transparent
     * or white pixels do not.
     */
    private static int inked(Bitmap bitmap) {
        int dark = 0;
        for (int y = 0; y < bitmap.getHeight(); y++) {
            for (int x = 0; x < bitmap.getWidth(); x++) {
                int c = bitmap.getPixel(x, y);
                if (Color.alpha(c) > 128 && Color.red(c) < 80) dark++;
            }
        }
        return dark;
    }
}
