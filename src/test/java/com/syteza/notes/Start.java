/*
 * Runs the app's start path once as a test. The outer test loads the application and launcher
 * classes by name, then runs the nested Launch class through JUnitCore and prints the trace of
 * each failure before asserting success. Launch builds an intent from system properties, resolves
 * it to one of the app's activities, optionally stores notes first, and starts that activity with
 * Robolectric. It then runs pending main-looper work, draws the window into a PNG, and walks the
 * view tree to print the texts it shows.
 */
package com.syteza.notes;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app in its host, Robolectric, as a launcher would: README's start command runs it with
 * {@code mvn -q test -Dtest=Start}. The intent is ACTION_MAIN to the launcher activity unless -Dstart.action,
 * -Dstart.data and -Dstart.extras (key=value,key=value; true and false become booleans) say otherwise;
 * -Dstart.notes=text,text first stores those notes through the app's repository.
 * It lets the activity draw, saves a PNG of its window to target/start.png and prints the texts on screen.
 */
public class Start {

    /**
     * These names are loaded with Class.forName rather than imported, so a class that cannot be
     * loaded gives a named failure instead of a compile error.
     */
    static final String APPLICATION = "com.syteza.notes.NotesApplication";
    static final String LAUNCHER = "com.syteza.notes.main.home.MainActivity";

    @Test
    public void start() {
        for (String name : new String[] {APPLICATION, LAUNCHER}) {
            try {
                Class.forName(name);
            } catch (ClassNotFoundException e) {
                fail(name + " is not in the build yet (not-in-build.txt names it): the app cannot start.");
            }
        }
        // Launch runs under its own runner and annotations; its failures are only collected here,
        // so their traces are printed before the single assertion reports the outcome.
        Result result = JUnitCore.runClasses(Launch.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        assertTrue("the app did not start", result.wasSuccessful());
    }

    @RunWith(RobolectricTestRunner.class)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @org.robolectric.annotation.Config(instrumentedPackages = "com.lenovo.speech.vad", // one sandbox with the voice tests
            qualifiers = "w360dp-h760dp") // a common phone's screen, not Robolectric's smaller default
    public static class Launch {

        @Test
        public void launch() throws Exception {
            Context context = RuntimeEnvironment.getApplication();
            // The action defaults to ACTION_MAIN, and only that action gets the launcher category
            // below, so an intent with another -Dstart.action is matched without a category.
            Intent intent = new Intent(System.getProperty("start.action", Intent.ACTION_MAIN));
            if (Intent.ACTION_MAIN.equals(intent.getAction())) {
                intent.addCategory(Intent.CATEGORY_LAUNCHER);
            }
            String data = System.getProperty("start.data");
            if (data != null) {
                intent.setData(Uri.parse(data));
            }
            // Example: -Dstart.extras=mode=edit,fresh=true puts the String extra mode=edit and the
            // boolean extra fresh=true. The eq <= 0 check skips a pair with no '=' or with '='
            // first, and also the empty default, which splits into one empty string.
            String extras = System.getProperty("start.extras", "");
            for (String pair : extras.split(",")) {
                int eq = pair.indexOf('=');
                if (eq <= 0) continue;
                // Only the first '=' splits a pair, so a value may itself contain '='; a=b=c gives
                // key a and value b=c.
                String key = pair.substring(0, eq), value = pair.substring(eq + 1);
                // Only the exact lowercase words become booleans; TRUE or 1 stay strings.
                if (value.equals("true") || value.equals("false")) {
                    intent.putExtra(key, Boolean.parseBoolean(value));
                } else {
                    intent.putExtra(key, value);
                }
            }
            // Restricting the intent to the app's package keeps the query from resolving to an
            // activity of another installed app.
            intent.setPackage(context.getPackageName());
            // a launcher asks for every match (no MATCH_DEFAULT_ONLY: its filter has no DEFAULT category)
            java.util.List<android.content.pm.ResolveInfo> found = context.getPackageManager().queryIntentActivities(intent, 0);
            // When several activities match, the first one in the package manager's order is
            // taken.
            ComponentName component = found.isEmpty() ? null
                    : new ComponentName(found.get(0).activityInfo.packageName, found.get(0).activityInfo.name);
            assertNotNull("no activity of the app takes " + intent, component);
            intent.setComponent(component);
            System.out.println("application: " + context.getClass().getName());
            System.out.println("started: " + component.getClassName() + " with " + intent);

            String notes = System.getProperty("start.notes");
            // Notes are inserted before the activity is built, so its first screen can show them.
            // Each comma-separated text becomes one note's title and plain text, which means a
            // text cannot contain a comma.
            if (notes != null) { // notes made in this run, through the app's own repository
                for (String text : notes.split(",")) {
                    com.syteza.notes.data.entity.Note note = new com.syteza.notes.data.entity.Note(true);
                    note.setTitle(text);
                    note.setPlain(text);
                    note.setCreatedTime(System.currentTimeMillis());
                    note.setModifiedTime(System.currentTimeMillis());
                    com.syteza.notes.data.Repositories.db().insert(note);
                }
            }
            @SuppressWarnings("unchecked")
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(component.getClassName());
            // setup drives the activity through create, start and resume and makes it visible.
            // Idling the main looper afterwards runs posted work before the window is drawn.
            Activity activity = Robolectric.buildActivity(type, intent).setup().get();
            shadowOf(Looper.getMainLooper()).idle();

            View root = activity.getWindow().getDecorView();
            // A decor view that has not been laid out reports zero size, and createBitmap rejects
            // a zero dimension, so 1080 by 1920 is used instead.
            int width = root.getWidth() > 0 ? root.getWidth() : 1080, height = root.getHeight() > 0 ? root.getHeight() : 1920;
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            // The path is relative to the working directory, and FileOutputStream throws if target
            // does not exist there.
            File png = new File("target/start.png");
            try (FileOutputStream out = new FileOutputStream(png)) {
                // PNG is lossless and ignores the quality argument, so the value 100 has no effect
                // on the file.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("window saved as " + png.getAbsolutePath());
            System.out.println("texts on screen:");
            printTexts(root);
        }

        /**
         * Prints, depth first, the text of each visible TextView, or its hint when the text is
         * empty. A view that is not VISIBLE is skipped together with all its children, and
         * subclasses of TextView such as buttons and edit fields are printed too.
         */
        private static void printTexts(View view) {
            if (view.getVisibility() != View.VISIBLE) return;
            if (view instanceof TextView) {
                CharSequence text = ((TextView) view).getText();
                CharSequence hint = ((TextView) view).getHint();
                if (text != null && text.length() > 0) System.out.println("  " + text);
                else if (hint != null && hint.length() > 0) System.out.println("  (hint) " + hint);
            }
            if (view instanceof ViewGroup) {
                ViewGroup group = (ViewGroup) view;
                for (int i = 0; i < group.getChildCount(); i++) printTexts(group.getChildAt(i));
            }
        }
    }
}
