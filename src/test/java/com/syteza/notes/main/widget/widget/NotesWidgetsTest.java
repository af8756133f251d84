/*
 * Tests the home-screen widgets with Robolectric's widget manager. storeNote inserts notes
 * straight into the database, widgets are created or bound, and their RemoteViews are applied to
 * real views to read the text. Clicks and broadcasts are judged by the activity they start:
 * startedMain idles the main looper, takes the next started activity and requires it to be
 * MainActivity. The last test checks that ImageLoader returns the file's picture rather than its
 * default bitmap.
 */
package com.syteza.notes.main.widget.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.syteza.notes.data.Repositories;
import com.syteza.notes.data.entity.Note;
import com.syteza.notes.main.R;
import com.syteza.notes.main.home.MainActivity;
import com.syteza.notes.main.utils.imageloader.ImageLoader;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAppWidgetManager;

/** The home-screen widgets draw the stored notes, open a note and add one, as their broadcasts reach them. */
@RunWith(RobolectricTestRunner.class)
public class NotesWidgetsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));

    private Note storeNote(String text) {
        Note note = new Note(true);
        note.setTitle(text);
        // The data is a JSON array with one block of type 0 holding the text. The text goes in
        // unescaped, so it must not contain quotes.
        note.setData("[{\"type\":0,\"text\":\"" + text + "\"}]");
        note.setCreatedTime(System.currentTimeMillis());
        note.setModifiedTime(System.currentTimeMillis());
        Repositories.db().insert(note);
        return note;
    }

    private Intent startedMain() {
        // Broadcasts and click handlers run on the main looper, so it is idled before the started
        // activity is taken.
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        return started;
    }

    @Test
    public void listWidgetListsNotesOpensOneAndAddsOne() {
        Note note = storeNote("milk");
        // Creates a widget with the list layout. Its id is passed to the service's factory as
        // EXTRA_APPWIDGET_ID.
        int id = widgets.createWidget(NotesListWidget.class, R.layout.notes_list_widget);

        NotesListWidgetService service = Robolectric.buildService(NotesListWidgetService.class).create().get();
        android.widget.RemoteViewsService.RemoteViewsFactory factory =
                service.onGetViewFactory(new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id));
        // onCreate comes before getCount and getViewAt, in the order a widget host calls them.
        factory.onCreate();
        java.util.List<String> titles = new java.util.ArrayList<>();
        for (int i = 0; i < factory.getCount(); i++) {
            // Applying the RemoteViews inflates the row into a real view, so its title text can be
            // read.
            View row = factory.getViewAt(i).apply(app, new FrameLayout(app));
            titles.add(((TextView) row.findViewById(R.id.widItemTvTitle)).getText().toString());
        }
        // Only requires that some row shows "milk".
        assertTrue(titles.contains("milk"));

        // The item click is sent as a broadcast to NotesListWidget, carrying the note's uuid.
        app.sendBroadcast(new Intent(app, NotesListWidget.class).setAction(NotesListWidgetDeal.CLICK_NOTES_ITEM_ACTION)
                .putExtra("uuid", note.getUuid()));
        Intent open = startedMain();
        assertEquals(note.getUuid(), open.getStringExtra("uuid"));
        // The started intent carries the same uuid and the from-widget flag set to true.
        assertTrue(open.getBooleanExtra(NotesListWidgetDeal.FLAG_FROM_WIDGET, false));

        // The add button is clicked on the view Robolectric's widget manager keeps for this widget
        // id.
        widgets.getViewFor(id).findViewById(R.id.widgetBtnAdd).performClick();
        assertEquals(NotesListWidgetDeal.ADD_NOTES_ACTION, startedMain().getStringExtra(NotesListWidgetDeal.NOTES_LIST_WIDGET));
    }

    @Test
    public void listWidgetShowsANoteWithoutBodyYet() {
        // Unlike storeNote, no data is set.
        Note note = new Note(true); // just added, nothing written in it yet
        note.setTitle("plans");
        Repositories.db().insert(note);
        android.widget.RemoteViewsService.RemoteViewsFactory factory = Robolectric.buildService(NotesListWidgetService.class).create().get()
                .onGetViewFactory(new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgets.createWidget(NotesListWidget.class, R.layout.notes_list_widget)));
        factory.onCreate();
        View row = factory.getViewAt(0).apply(app, new FrameLayout(app));
        TextView title = row.findViewById(R.id.widItemTvTitle); // a note row, not "No notes"
        // Null-safe, so a row without the title view fails the assertion instead of throwing.
        assertEquals("plans", title == null ? null : title.getText().toString());
    }

    @Test
    public void newTaskOpensTheMainScreen() {
        NotesListWidgetDeal.startNewTaskActivity(app);
        startedMain();
    }

    @Test
    public void firstWidgetShowsTheLatestNoteWhenNotesChange() {
        storeNote("bread");
        // Id 7 is bound to NotesFirstWidget, and its view is read only after the broadcast below
        // has been handled.
        widgets.bindAppWidgetId(7, new ComponentName(app, NotesFirstWidget.class));
        NotesListWidgetDeal.sendNotesChangedBroadcast(app);
        shadowOf(Looper.getMainLooper()).idle();
        View view = widgets.getViewFor(7);
        assertEquals("bread", ((TextView) view.findViewById(R.id.widFirstTvTitle)).getText().toString());
        assertEquals(View.GONE, view.findViewById(R.id.widgetFirstTvNoDataRow).getVisibility()); // no "No notes" under it

        view.findViewById(R.id.widgetFirstBtnAdd).performClick();
        assertEquals(NotesListWidgetDeal.FIRST_ADD_NOTES_ACTION, startedMain().getStringExtra(NotesListWidgetDeal.NOTES_FIRST_WIDGET));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void noteImageIsThePictureEvenWhenADefaultIsSet() throws Exception {
        Bitmap red = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        File png = new File(app.getFilesDir(), "red.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            red.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ImageLoader loader = ImageLoader.build(app);
        // The default is a blank 40 by 40 bitmap, so a red pixel can only come from the file.
        loader.setDefaultBitmap(new BitmapDrawable(app.getResources(), Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888)));
        // (20, 20) is the centre pixel, away from the rounded corners.
        assertEquals(Color.RED, loader.getRoundBitmapToPath(png.getPath(), 40, 40).getPixel(20, 20));
    }
}
