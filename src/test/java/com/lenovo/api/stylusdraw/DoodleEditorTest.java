package com.lenovo.api.stylusdraw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.evtatec.iink.ContentPackage;
import com.evtatec.iink.Engine;
import com.lenovo.api.stylusdraw.data.ContentRepository;
import com.lenovo.api.stylusdraw.view.DoodleDragScaleView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DoodleEditorTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private static void touch(View v, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent e = MotionEvent.obtain(now, now, action, x, y, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
    }

    /** Made as the note editor makes it: a drawn stroke, undo, redo, save, read back, PNG export. */
    @Test
    public void drawsUndoesSavesAndExports() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        DoodleDragScaleView dragView = new DoodleDragScaleView(activity, true, true);
        activity.setContentView(dragView);
        dragView.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        dragView.layout(0, 0, 600, 800);
        DoodleInputView inputView = dragView.getDoodleInputView();

        Engine engine = Engine.create(new byte[0]);
        ContentRepository repository = ContentRepository.getInstance();
        repository.setEngineDir(engine, folder.getRoot().getPath());
        ContentPackage contentPackage = repository.createPackage("note");
        String partId = repository.createPart(contentPackage);
        DoodleEditor editor = new DoodleEditor(engine, inputView);
        editor.openPart(repository.getPart(contentPackage, partId), 0f);
        editor.setPenStyle("#FF0000FF", 1.0);

        View strokeView = inputView.getStrokeView();
        touch(strokeView, MotionEvent.ACTION_DOWN, 100, 100);
        touch(strokeView, MotionEvent.ACTION_MOVE, 200, 150);
        touch(strokeView, MotionEvent.ACTION_UP, 300, 200);
        assertFalse(editor.isEmpty());

        editor.undo();
        assertTrue(editor.isEmpty());
        assertTrue(editor.canRedo());
        editor.redo();
        assertFalse(editor.isEmpty());

        editor.saveFile();
        editor.closePackage();
        ContentPackage reopened = repository.createPackage("note");
        editor.openPart(repository.getPart(reopened, partId), 0f);
        assertFalse(editor.isEmpty());

        String png = editor.exportSelectImage(folder.getRoot(), "drawing", null);
        byte[] bytes = java.nio.file.Files.readAllBytes(new File(png).toPath());
        Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        assertNotNull(bitmap);
        int red = 0;
        for (int y = 0; y < bitmap.getHeight(); y++) {
            for (int x = 0; x < bitmap.getWidth(); x++) {
                int c = bitmap.getPixel(x, y);
                if (Color.alpha(c) > 128 && Color.red(c) > 200 && Color.green(c) < 60) {
                    red++;
                }
            }
        }
        assertTrue("red pixels: " + red, red > 100);
        assertTrue(new File(png).getName().equals("drawing.png"));
        assertEquals("", editor.exportString());
    }
}
