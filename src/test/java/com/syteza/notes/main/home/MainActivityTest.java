/*
 * Starts MainActivity under Robolectric with the intents of the launcher, its shortcuts, the
 * widgets, shares and quick-create paths. It checks the notes the activity stores, shows, deletes
 * and syncs. Before each test, resetLauncher empties the shared database and resets the static
 * click timers and the ConfigManager singleton, which outlive a test. start builds the activity
 * from an intent and returns the preview fragment, and store seeds notes. await and idle advance
 * the main looper until a condition holds, while tap, touch and swipeLeft drive views by click or
 * through window touch events. started and dialog read what the shadows recorded of started
 * activities and shown dialogs.
 */
package com.syteza.notes.main.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.XmlResourceParser;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.HandlerThread;
import android.os.Looper;
import android.text.Editable;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import androidx.viewpager.widget.ViewPager;

import com.lenovo.lsf.lenovoid.LenovoIDApi;
import com.syteza.fss.api.FssCloudApiTest;
import com.syteza.fss.server.FssServer;
import com.syteza.notes.data.Repositories;
import com.syteza.notes.data.entity.Note;
import com.syteza.notes.data.repository.DbRepository;
import com.syteza.notes.data.service.NotesService;
import com.syteza.notes.data.source.db.NoteDatabase;
import com.syteza.notes.main.R;
import com.syteza.notes.main.common.global.ConfigManager;
import com.syteza.notes.main.edit.NoteMode;
import com.syteza.notes.common.utils.CommonPrefsUtils;
import com.syteza.notes.levoice.AINotesHelper;
import com.syteza.notes.main.memo.MemoAppDataActivity;
import com.syteza.notes.main.memo.MemoAppDataUtils;
import com.syteza.notes.main.ui.edit.spans.ImageSpan;
import com.syteza.notes.main.ui.guide.GuideActivity;
import com.syteza.notes.main.ui.guide.adapter.RecyclerAdapter;
import com.syteza.notes.main.utils.Utils;
import com.syteza.notes.main.widget.widget.NotesListWidgetDeal;
import com.syteza.notes.settings.SettingsActivity;
import com.syteza.notes.sync.CloudServiceTest;
import com.syteza.notes.sync.DataSyncImplTest;
import com.syteza.sync.engine.SyncEngineTest;
import com.syteza.sync.server.SyncServer;
import com.syteza.notes.utils.FastClickUtil;
import com.syteza.notes.utils.PermissionLauncher;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDisplay;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

/** The launcher's jobs, each from MainActivity started with the intent a launcher, shortcut, widget or camera hands it. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.lenovo.speech.vad") // one sandbox with the other doodle-view tests
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainActivityTest {
    /**
     * The Robolectric application of the running test.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The one repository for the run. Tests seed it and read it directly to check what the
     * activity stored.
     */
    private final DbRepository repo = Repositories.db();
    /**
     * The activity of the latest start. preview and the tests read it.
     */
    private MainActivity activity;

    @Before
    public void setUp() {
        resetLauncher(app, repo);
    }

    /** Puts back what the launcher keeps across the tests of one run. */
    public static void resetLauncher(Application app, DbRepository repo) {
        repo.deleteAll(); // one database for the whole run
        for (String timer : new String[] {"lastClickTime", "lastClickTimeAddNote"}) // kept across tests
            ReflectionHelpers.setStaticField(FastClickUtil.class, timer, -100_000L);
        ReflectionHelpers.setStaticField(ConfigManager.class, "mInstance", null); // else on an earlier test's preferences
        ConfigManager.getInstance(app).setCtaDialogShow(2); // consent given and guide seen, unless a test says otherwise
        // Flag "1" marks the guide as already shown, so it is not started unless a test sets "0".
        Utils.save2SharedPreferences("landing_page_flag", "1");
    }

    /**
     * Polls at most 100 times, each time a 20 ms real sleep and 50 ms of looper time, so a
     * condition gets about 2 s of real time and 5 s of looper time. The final check is returned
     * for the caller to assert.
     */
    public static boolean await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            idle(50);
        }
        return done.getAsBoolean();
    }

    public static void idle(long ms) {
        // Advances the paused main looper by ms and runs whatever falls due. No real time passes,
        // so worker threads get none.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Clicks past the 400 ms guard against double taps. */
    private static void tap(View view) {
        // Idling 500 ms first places this click beyond the 400 ms guard after the previous one.
        idle(500);
        view.performClick();
        idle(50);
    }

    /** Touches the middle of a view that shows (with its word, if it is a text) through the window. */
    private static void touch(View view) {
        idle(500);
        // The touch is sent only to a view that shows, has a size and, if it is a TextView, has
        // text. A tap on a hidden or blank target fails here instead of passing silently.
        assertTrue(view.isShown() && view.getWidth() > 0 && view.getHeight() > 0
                && (!(view instanceof TextView) || ((TextView) view).length() > 0));
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
        // Down and up, 10 ms apart, at the centre of the view, through the root view so that
        // whatever is on top at that point receives them.
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, y, 0));
        idle(50);
    }

    /** Drags a finger from the end of a view leftwards across it, through the window. */
    private static void swipeLeft(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // Starts 10 px in from the right edge at mid-height. Four moves of 50 px and an up at x -
        // 200 drag the finger 200 px left over 50 ms.
        float x = at[0] + view.getWidth() - 10, y = at[1] + view.getHeight() / 2f;
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 4; i++)
            view.getRootView().dispatchTouchEvent(MotionEvent.obtain(0, 10 * i, MotionEvent.ACTION_MOVE, x - 50 * i, y, 0));
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, x - 200, y, 0));
    }

    /** The row of that note, once the list has drawn. */
    private static View row(RecyclerView list, int position) {
        // A short idle lets the list lay out. findViewHolderForAdapterPosition returns null for a
        // row that is not laid out.
        idle(20);
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.item_layout);
    }

    /** The first activity of that class the app was asked to start, or null. */
    private Intent started(Class<?> type) {
        // Drains the started-activity queue in order. Intents before the match are taken off the
        // queue and are not seen by later calls.
        for (Intent next; (next = shadowOf(app).getNextStartedActivity()) != null; ) {
            if (next.getComponent() != null && next.getComponent().getClassName().equals(type.getName())) return next;
        }
        return null;
    }

    /**
     * Finds a showing dialog whose shadowed title equals the given text, or returns null.
     */
    private static AlertDialog dialog(String title) {
        for (android.app.Dialog shown : ShadowDialog.getShownDialogs()) {
            if (shown.isShowing() && title.equals(String.valueOf(shadowOf(shown).getTitle()))) return (AlertDialog) shown;
        }
        return null;
    }

    private PreviewFragment preview() {
        return (PreviewFragment) activity.getSupportFragmentManager().findFragmentById(R.id.pre_container);
    }

    /**
     * The title doubles as plain text and as the single text item, and both times are set to time.
     * The id returned by insert is set back on the note.
     */
    private Note store(String title, long time) {
        Note note = new Note(true);
        note.setTitle(title);
        note.setPlain(title);
        note.setData("[{\"type\":0,\"text\":\"" + title + "\"}]");
        note.setCreatedTime(time);
        note.setModifiedTime(time);
        note.setId(repo.insert(note));
        return note;
    }

    private PreviewFragment start(Intent intent) throws InterruptedException {
        // The class is set on every intent, so implicit ones such as ACTION_SEND still start
        // MainActivity.
        intent.setClass(app, MainActivity.class);
        activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        idle(100);
        return preview();
    }

    /** Waits for a note beside the given ones to be stored and shown in the preview. */
    private Note awaitNewNoteShown(PreviewFragment preview, int before) throws InterruptedException {
        // Waits for exactly one more note than before.
        assertTrue(await(() -> repo.getAll().size() == before + 1));
        List<Note> all = repo.getAll();
        // The new note is the one with no title, because every seeded note has one.
        Note made = all.stream().filter(n -> n.getTitle() == null || n.getTitle().isEmpty()).findFirst().orElse(null);
        assertNotNull(made);
        // Then waits until the preview shows that note.
        assertTrue(await(() -> made.getUuid().equals(preview.getNoteInfoUUID())));
        return made;
    }

    @Test
    public void addButtonMakesANewNote() throws Exception {
        store("Shopping", 100);
        PreviewFragment preview = start(new Intent(Intent.ACTION_MAIN));
        // The add button is touched through the window, so it must be on screen.
        touch(activity.findViewById(R.id.btn_add_note));
        awaitNewNoteShown(preview, 1);
    }

    /** The launcher's shortcut of that id, built from the manifest (MainActivity's android.app.shortcuts), as it resolves. */
    private Intent shortcut(String id) throws Exception {
        // Reads MainActivity's meta-data to find the shortcuts XML resource it names.
        ActivityInfo main = app.getPackageManager().getActivityInfo(new ComponentName(app, MainActivity.class), PackageManager.GET_META_DATA);
        XmlResourceParser xml = app.getResources().getXml(main.metaData.getInt("android.app.shortcuts"));
        String ns = "http://schemas.android.com/apk/res/android", at = null;
        Intent intent = null;
        // The id of each shortcut tag is remembered. Intent and extra tags are used only while
        // that id is the wanted one.
        for (int e; (e = xml.next()) != XmlResourceParser.END_DOCUMENT; ) {
            if (e != XmlResourceParser.START_TAG) continue;
            if (xml.getName().equals("shortcut")) at = xml.getAttributeValue(ns, "shortcutId");
            else if (xml.getName().equals("intent") && id.equals(at)) intent = new Intent(xml.getAttributeValue(ns, "action"))
                    .setClassName(xml.getAttributeValue(ns, "targetPackage"), xml.getAttributeValue(ns, "targetClass"));
            else if (xml.getName().equals("extra") && id.equals(at)) intent.putExtra(xml.getAttributeValue(ns, "name"), xml.getAttributeValue(ns, "value"));
        }
        // The built intent must resolve to MainActivity, as a launcher would resolve it.
        assertEquals(MainActivity.class.getName(), app.getPackageManager().resolveActivity(intent, 0).activityInfo.name);
        return intent;
    }

    @Test
    public void shortcutOrCameraMakesANewNote() throws Exception {
        store("Shopping", 100);
        // The fromCamera extra is added to the create shortcut's intent, as the camera path sends
        // it.
        PreviewFragment preview = start(shortcut("create_new_notes").putExtra("fromCamera", "show"));
        awaitNewNoteShown(preview, 1);
    }

    @Test
    public void voiceShortcutMakesANewNoteAndAsksForTheMicrophone() throws Exception {
        store("Shopping", 100);
        awaitNewNoteShown(start(shortcut("voice_notes")), 1);
        // Waits until a permission is requested, and that request must include the microphone.
        assertTrue(await(() -> shadowOf(activity).getLastRequestedPermission() != null));
        assertTrue(Arrays.asList(shadowOf(activity).getLastRequestedPermission().requestedPermissions)
                .contains(Manifest.permission.RECORD_AUDIO));
    }

    @Test
    public void widgetOpensItsNoteThenAddsOne() throws Exception {
        Note old = store("Shopping", 100);
        store("Call Anna", 200);
        // The widget intent carries the uuid of the older note, which the preview must open.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class,
                new Intent(app, MainActivity.class).putExtra("uuid", old.getUuid()).putExtra("fromWidget", true)).setup();
        activity = controller.get();
        PreviewFragment preview = preview();
        assertTrue(await(() -> old.getUuid().equals(preview.getNoteInfoUUID())));

        // newIntent hands the list widget's add action to the running activity, which adds a note
        // to the two stored.
        controller.newIntent(new Intent(app, MainActivity.class).putExtra("notesListWidget", NotesListWidgetDeal.ADD_NOTES_ACTION));
        awaitNewNoteShown(preview, 2);
        controller.newIntent(new Intent(app, MainActivity.class).putExtra("notesFirstWidget", NotesListWidgetDeal.FIRST_ADD_NOTES_ACTION));
        idle(1500); // the new note is still empty: no second one
        assertEquals(3, repo.getAll().size());
    }

    @Test
    public void closedListStopsItsHighlightThreads() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN)).setup();
        RecyclerView list = controller.get().findViewById(R.id.notes_list), search = controller.get().findViewById(R.id.search_list);
        // Each adapter's private HandlerThread is read before the activity is destroyed.
        HandlerThread listThread = ReflectionHelpers.getField(list.getAdapter(), "mComputeKeyHLStrThread");
        HandlerThread searchThread = ReflectionHelpers.getField(search.getAdapter(), "mComputeKeyHLStrThread");
        controller.pause().stop().destroy();
        // Each thread gets up to 2 s to end after destroy.
        listThread.join(2000);
        searchThread.join(2000);
        assertFalse(listThread.isAlive() || searchThread.isAlive());
    }

    @Test
    public void quickCreateMakesANewNoteInPenModeForTheStylus() throws Exception {
        // With the screen-on and float-window extras a note is made, and the stylus type stays
        // off.
        PreviewFragment preview = start(new Intent().putExtra("isScreenOn", 1).putExtra("isFloatWindow", 1));
        awaitNewNoteShown(preview, 0);
        assertFalse(preview.mNoteModeManager.getStylusPenType());

        activity.finish();
        // setUp runs again to empty the database and reset the timers before the second start.
        setUp();
        // The stylus-click extra gives the stylus type and PEN mode.
        preview = start(new Intent().putExtra("isScreenOn", 1).putExtra("isStylusClick", true));
        awaitNewNoteShown(preview, 0);
        assertTrue(preview.mNoteModeManager.getStylusPenType());
        assertEquals(NoteMode.PEN, preview.mNoteModeManager.getMode());
    }

    @Test
    public void searchFieldFindsANoteAndOpensIt() throws Exception {
        Note shopping = store("Shopping", 100);
        store("Call Anna", 200);
        PreviewFragment preview = start(new Intent(Intent.ACTION_MAIN));
        // Opening search and then cancelling it brings the note list back.
        touch(activity.findViewById(R.id.iv_search_menu));
        touch(activity.findViewById(R.id.search_cancel));
        assertTrue(activity.findViewById(R.id.notes_list).isShown());
        touch(activity.findViewById(R.id.iv_search_menu));
        ((EditText) activity.findViewById(R.id.search_edit_view)).setText("Shop");
        RecyclerView found = activity.findViewById(R.id.search_list);
        // Typing "Shop" filters the search list down to one note.
        assertTrue(await(() -> found.getAdapter().getItemCount() == 1));
        assertTrue(found.isShown() && activity.findViewById(R.id.search_edit_view).isShown());
        // Draws the row into a bitmap. The pixel 2 px from the right edge at mid-height must have
        // a luminance above 0.6.
        Bitmap drawn = Bitmap.createBitmap(row(found, 0).getWidth(), row(found, 0).getHeight(), Bitmap.Config.ARGB_8888);
        row(found, 0).draw(new Canvas(drawn));
        assertTrue(Color.luminance(drawn.getPixel(drawn.getWidth() - 2, drawn.getHeight() / 2)) > 0.6f); // pale: the date reads
        row(found, 0).performClick();
        assertTrue(await(() -> shopping.getUuid().equals(preview.getNoteInfoUUID())));
    }

    @Test
    public void selectsNotesSelectsAllAndDeletesThem() throws Exception {
        store("Shopping", 100);
        store("Call Anna", 200);
        store("Bills", 300);
        start(new Intent(Intent.ACTION_MAIN));
        RecyclerView list = activity.findViewById(R.id.notes_list);
        // Waits until all three seeded notes are in the list.
        assertTrue(await(() -> list.getAdapter().getItemCount() == 3));
        RecyclerAdapter adapter = (RecyclerAdapter) list.getAdapter();
        View editBar = activity.findViewById(R.id.edit_bar_layout), deleteBar = activity.findViewById(R.id.rl_bottom_delete);
        assertFalse(editBar.isShown() || deleteBar.isShown());
        // A long press enters selection mode. Cancel leaves it and hides both bars again.
        row(list, 0).performLongClick();
        touch(activity.findViewById(R.id.iv_cancel_edit));
        assertFalse(editBar.isShown() || deleteBar.isShown());
        row(list, 0).performLongClick();
        // In selection mode a click on a second row adds it, making two selected.
        row(list, 1).performClick();
        assertEquals(2, adapter.mSelectedItems.size());
        touch(activity.findViewById(R.id.tv_select_all));
        assertEquals(3, adapter.mSelectedItems.size());
        touch(activity.findViewById(R.id.tv_bottom_delete));
        // Confirms the deletion dialog.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(await(() -> repo.getAll().isEmpty()));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.main_empty_view).getVisibility());
    }

    @Test
    public void swipedNoteIsDeleted() throws Exception {
        store("Shopping", 100);
        store("Call Anna", 200);
        start(new Intent(Intent.ACTION_MAIN));
        RecyclerView list = activity.findViewById(R.id.notes_list);
        assertTrue(await(() -> list.getAdapter().getItemCount() == 2));
        // Swipes the second row left to show its delete button, which is found through the row's
        // parent.
        swipeLeft(row(list, 1));
        touch(((View) row(list, 1).getParent()).findViewById(R.id.item_slide_delete));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(await(() -> repo.getAll().size() == 1));
        // The newer note remains, so position 1 held the older one.
        assertEquals("Call Anna", repo.getAll().get(0).getTitle());
        assertEquals(1, list.getAdapter().getItemCount());
    }

    @Test
    public void anUntitledNoteWithOnlyAPictureIsKept() throws Exception {
        Note picture = new Note(true);
        // The data is a single item of type 1 with a file name and folder, and the note has no
        // title.
        picture.setData("[{\"type\":1,\"name\":\"a.jpg\",\"folder\":\"f1\"}]");
        picture.setPlain("%%\ufffc%%");
        picture.setImgFiles("a.jpg,");
        repo.insert(picture);
        start(new Intent(Intent.ACTION_MAIN));
        activity.setCustomViewEmpty(true); // a drawing was left blank
        // removeEmptyNote is called directly with the drawing marked empty. The picture alone must
        // still keep the note.
        activity.removeEmptyNote();
        idle(1000);
        assertEquals(1, repo.getAll().size());
    }

    @Test
    public void consentOpensTheGuideAndSync() throws Exception {
        // 0 means no consent yet, so the consent dialog shows and the guide waits for it.
        ConfigManager.getInstance(app).setCtaDialogShow(0);
        Utils.save2SharedPreferences("landing_page_flag", "0");
        // Sync-from-create is cleared first, so a later true can only come from this test's grant.
        CommonPrefsUtils.getInstance(app).setSyncFromCreate(false);
        start(new Intent(Intent.ACTION_MAIN));
        assertNull(started(GuideActivity.class)); // not before the consent
        // Accepting the consent dialog turns on internet access and starts the guide.
        dialog(app.getString(R.string.permission_title)).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(50);
        assertTrue(ConfigManager.getInstance(app).getInternetAccess());
        assertNotNull(started(GuideActivity.class));
        // the phone state it asks for next, once granted, starts the sync
        assertTrue(Arrays.asList(shadowOf(activity).getLastRequestedPermission().requestedPermissions)
                .contains(Manifest.permission.READ_PHONE_STATE));
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // Delivers the grant directly with request code 5, as the framework would after its
        // permission dialog.
        activity.onRequestPermissionsResult(5, new String[] {Manifest.permission.READ_PHONE_STATE},
                new int[] {PackageManager.PERMISSION_GRANTED});
        assertTrue(await(() -> CommonPrefsUtils.getInstance(app).getSyncFromCreate()));
    }

    /** A later start: consent given, signed in and the cloud switch on before the app is created. */
    public static class LaterStart extends com.syteza.notes.NotesApplication {
        @Override
        public void onCreate() {
            try {
                SyncEngineTest.resetSingletons(); // else bound to an earlier test's app
            } catch (Exception e) {
                // Failures of the reset are rethrown unchecked, because onCreate declares no
                // checked exceptions.
                throw new IllegalStateException(e);
            }
            // The prefs singleton is cleared so that it binds to this application.
            ReflectionHelpers.setStaticField(CommonPrefsUtils.class, "sInstance", null);
            CommonPrefsUtils.getInstance(this).setCtaDialogShow(2);
            // Signs in and installs the cloud service before super.onCreate runs, so the app
            // starts signed in.
            LenovoIDApi.login(this, "ann");
            CloudServiceTest.installCloudService(this, 1);
            super.onCreate();
        }
    }

    @Test
    @Config(application = LaterStart.class)
    public void aLaterStartSyncsTheNotes() throws Exception {
        // A local sync server and a local file server. Their URLs go into the app's meta-data for
        // the sync code to call.
        SyncServer server = new SyncServer();
        FssServer fss = new FssServer();
        FssCloudApiTest.setMetaData(app, "com.syteza.sync.SERVER_URL", server.start());
        FssCloudApiTest.setMetaData(app, "com.syteza.fss.SERVER_URL", fss.start());
        DataSyncImplTest.network(app, true);
        store("Shopping", 100);
        store("Call Anna", 200);
        start(new Intent(Intent.ACTION_MAIN));
        // the two notes and the ink package of the one shown
        assertTrue(await(() -> server.liveCount(String.valueOf(Math.abs("ann".hashCode()))) == 3));
        assertEquals(View.GONE, activity.findViewById(R.id.cloud_service_jump).getVisibility()); // no open-sync banner
        server.stop();
        fss.stop();
    }

    @Test
    public void notesConvertedFromTheOldTableShowInTheOpenList() throws Exception {
        start(new Intent(Intent.ACTION_MAIN));
        // A row is inserted straight into the old notes table through the database's open helper,
        // bypassing the repository.
        NoteDatabase.Companion.getInstance(app).getOpenHelper().getWritableDatabase()
                .execSQL("INSERT INTO notes (title, body) VALUES (?, ?)", new Object[] {"Shop", "Eggs"}); // the old table
        // the service start that the upgrade from the first database version asks for
        Robolectric.buildService(NotesService.class, new Intent(app, NotesService.class).putExtra("action_name", 4)).create().startCommand(0, 1);
        RecyclerView list = activity.findViewById(R.id.notes_list);
        assertTrue(await(() -> list.getAdapter().getItemCount() == 1));
    }

    @Test
    public void settingsAfterARefusalAskForConsentAgain() throws Exception {
        // 1 means consent was refused, so opening settings asks for consent again.
        ConfigManager.getInstance(app).setCtaDialogShow(1);
        start(new Intent(Intent.ACTION_MAIN));
        touch(activity.findViewById(R.id.imv_setting));
        assertNull(started(SettingsActivity.class));
        dialog(app.getString(R.string.permission_group_1_title_2)).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(50);
        assertTrue(ConfigManager.getInstance(app).getInternetAccess());
        assertNotNull(started(SettingsActivity.class));
    }

    @Test
    public void firstRunGuideShowsItsPagesThenTheShortcutsNote() throws Exception {
        Utils.save2SharedPreferences("landing_page_flag", "0");
        store("Shopping", 100);
        // The create_new_notes extra asks for a note, but with the flag at "0" the guide is
        // started first.
        PreviewFragment preview = start(new Intent().putExtra("create_new_notes", "createNewNotes"));
        Intent open = started(GuideActivity.class);
        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class, open).setup().get();
        ViewPager pager = guide.findViewById(R.id.view_Pager);
        // The guide has two pages.
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(app.getString(R.string.welcome_to_notes_summary_phone),
                ((TextView) pager.getChildAt(0).findViewById(R.id.dialog_title2)).getText().toString());
        TextView close = guide.findViewById(R.id.dialog_cancel);
        assertTrue(close.getText().length() > 0 && pager.getWidth() > close.getWidth()); // a word, and no 88 px column
        // Back does not close the guide.
        guide.onBackPressed();
        assertFalse(guide.isFinishing());
        assertEquals(1, repo.getAll().size()); // the shortcut's note waits for the guide

        close.performClick();
        // 400 ms of looper time lets the close finish.
        idle(400);
        assertTrue(guide.isFinishing());
        assertEquals("1", Utils.getStringFromSharedPreferences("landing_page_flag", "0"));
        // The guide's result reaches MainActivity as cancelled, and the shortcut's note is made
        // only after it.
        shadowOf(activity).receiveResult(open, Activity.RESULT_CANCELED, null);
        awaitNewNoteShown(preview, 1);
    }

    @Test
    @Config(qualifiers = "w800dp-h1280dp-mdpi")
    public void importTipsOnAPadLeadToTheMemoImport() throws Exception {
        new File(app.getDataDir(), "styluspen").mkdirs(); // the old memo app's data
        start(new Intent(Intent.ACTION_MAIN));
        AlertDialog tips = MemoAppDataUtils.INSTANCE.getNotesDataImportDialog();
        assertTrue(tips.isShowing());
        // The import button closes the tips dialog and starts the memo import.
        tips.findViewById(R.id.dialog_data_import_button).performClick();
        assertFalse(tips.isShowing());
        assertNotNull(started(MemoAppDataActivity.class));
    }

    @Test
    public void longPressOnAddHandsOverToTheAINotesApp() throws Exception {
        // A package installed under the AI notes app's name makes a long press on add hand over to
        // that app.
        PackageInfo info = new PackageInfo();
        info.packageName = AINotesHelper.INSTANCE.getPACKAGE_NAME();
        shadowOf(app.getPackageManager()).installPackage(info);
        start(new Intent(Intent.ACTION_MAIN));
        activity.findViewById(R.id.btn_add_note).performLongClick();
        Intent handed = shadowOf(app).getNextStartedActivity();
        assertEquals(AINotesHelper.INSTANCE.getACTIVITY_NAME(), handed.getComponent().getClassName());
        assertEquals(AINotesHelper.INSTANCE.getACTION(), handed.getAction());
    }

    @Test
    public void pictureButtonAsksThroughTheDialogActivity() throws Exception {
        PreviewFragment preview = start(new Intent(Intent.ACTION_MAIN));
        activity.findViewById(R.id.btn_add_note).performClick();
        awaitNewNoteShown(preview, 0);
        // Image permissions are granted first, so the button goes straight to the choice.
        shadowOf(app).grantPermissions(PermissionLauncher.Companion.getPermissionsImage());
        preview.requireView().findViewById(R.id.edit_activity_iv_pic).performClick();
        Intent ask = started(ActionDialogActivity.class);
        ActionDialogActivity host = Robolectric.buildActivity(ActionDialogActivity.class, ask).setup().get();
        // The choice list is the dialog's view, and item 1 picks pictures from the gallery.
        ListView options = (ListView) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
        assertEquals(app.getString(R.string.img_select_pictures), options.getAdapter().getItem(1).toString());
        options.performItemClick(null, 1, 1);
        assertTrue(host.isFinishing());
        assertEquals(Intent.ACTION_PICK, shadowOf(app).getNextStartedActivity().getAction());
    }

    @Test
    public void sharedTextContactCardOrImageBecomesANewNote() throws Exception {
        // A text share must resolve to MainActivity through the manifest.
        Intent text = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "Buy milk");
        assertEquals(MainActivity.class.getName(),
                app.getPackageManager().queryIntentActivities(text, 0).get(0).activityInfo.name);
        store("Shopping", 100);
        PreviewFragment preview = start(text);
        Note made = awaitNewNoteShown(preview, 1);
        // Finishing the edit saves the shared text into the note.
        tap(preview.requireView().findViewById(R.id.tv_title_edit_finish));
        assertTrue(await(() -> String.valueOf(repo.getByUuid(made.getUuid()).getPlain()).contains("Buy milk")));

        activity.finish();
        setUp();
        File vcf = File.createTempFile("anna", ".vcf");
        Files.write(vcf.toPath(), "BEGIN:VCARD\r\nVERSION:2.1\r\nFN:Anna Berg\r\nEND:VCARD\r\n".getBytes());
        PreviewFragment cardPreview = start(new Intent(Intent.ACTION_SEND).setType("text/x-vcard")
                .putExtra(Intent.EXTRA_STREAM, Uri.fromFile(vcf)));
        Note card = awaitNewNoteShown(cardPreview, 0);
        ShadowActivity.PermissionsRequest ask = shadowOf(activity).getLastRequestedPermission(); // the card waits for this
        assertTrue(Arrays.asList(ask.requestedPermissions).contains(Manifest.permission.READ_CONTACTS));
        shadowOf(app).grantPermissions(ask.requestedPermissions);
        int[] granted = new int[ask.requestedPermissions.length]; // all PERMISSION_GRANTED (0)
        activity.onRequestPermissionsResult(ask.requestCode, ask.requestedPermissions, granted);
        tap(cardPreview.requireView().findViewById(R.id.tv_title_edit_finish));
        assertTrue(await(() -> String.valueOf(repo.getByUuid(card.getUuid()).getPlain()).contains("Anna Berg")));

        activity.finish();
        setUp();
        File png = File.createTempFile("photo", ".png");
        // A 200x100 PNG is the shared image.
        try (FileOutputStream out = new FileOutputStream(png)) {
            Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        PreviewFragment imagePreview = start(new Intent(Intent.ACTION_SEND).setType("image/png")
                .putExtra(Intent.EXTRA_STREAM, Uri.fromFile(png)));
        Note image = awaitNewNoteShown(imagePreview, 0);
        Editable body = imagePreview.getEditText().getText(); // the picture is copied on a worker thread
        assertTrue(await(() -> body.getSpans(0, body.length(), ImageSpan.class).length == 1));
        tap(imagePreview.requireView().findViewById(R.id.tv_title_edit_finish));
        assertTrue(await(() -> repo.getByUuid(image.getUuid()).getData().contains("\"type\":1"))); // an image item
    }

    @Test
    public void switchMenuTurnsTheListIntoTheGridAndBackAndKeepsTheChoice() throws Exception {
        // The stored choice starts as linear, which is a one-column staggered grid.
        Utils.save2SharedPreferences("recycler_view_layout_manager", "linear_layout_manager");
        store("Shopping", 100);
        start(new Intent(Intent.ACTION_MAIN));
        RecyclerView list = activity.findViewById(R.id.notes_list);
        assertEquals(1, ((StaggeredGridLayoutManager) list.getLayoutManager()).getSpanCount());
        tap(activity.findViewById(R.id.iv_switch_menu));
        assertEquals(2, ((StaggeredGridLayoutManager) list.getLayoutManager()).getSpanCount());
        // After finish and a new start, the grid choice is still read from preferences.
        activity.finish();
        start(new Intent(Intent.ACTION_MAIN)); // started again: still the grid
        RecyclerView again = activity.findViewById(R.id.notes_list);
        assertEquals(2, ((StaggeredGridLayoutManager) again.getLayoutManager()).getSpanCount());
        tap(activity.findViewById(R.id.iv_switch_menu));
        assertEquals(1, ((StaggeredGridLayoutManager) again.getLayoutManager()).getSpanCount());
        // The last switch writes linear back to preferences.
        assertEquals("linear_layout_manager", Utils.getStringFromSharedPreferences("recycler_view_layout_manager", ""));
    }

    @Test
    @Config(qualifiers = "w1280dp-h800dp-land-mdpi")
    public void aPadInLandscapeShowsTheListBesideTheNote() throws Exception {
        // The display is rotated as well as given the landscape qualifier.
        shadowOf(ShadowDisplay.getDefaultDisplay()).setRotation(Surface.ROTATION_90);
        Note shopping = store("Shopping", 100);
        PreviewFragment preview = start(new Intent(Intent.ACTION_MAIN));
        RecyclerView list = activity.findViewById(R.id.notes_list);
        assertTrue(await(() -> list.getAdapter().getItemCount() == 1));
        row(list, 0).performClick();
        assertTrue(await(() -> shopping.getUuid().equals(preview.getNoteInfoUUID())));
        View left = activity.findViewById(R.id.left_layout), right = activity.findViewById(R.id.pre_container);
        assertTrue(left.isShown() && right.isShown());
        int[] l = new int[2], r = new int[2];
        left.getLocationOnScreen(l);
        right.getLocationOnScreen(r);
        // The list's right edge is at or left of the preview's left edge, so the two sit side by
        // side.
        assertTrue(l[0] + left.getWidth() <= r[0]);
    }
}
