/*
 * Drives the doodle editor from a real view tree: each test builds an activity holding a 600 by
 * 800 drag-scale view, opens a new part in a package in a temporary folder, and feeds touch events
 * to the input view's stroke view. Strokes, undo and redo, saving and reopening, PNG export, lasso
 * selection with its menu, copy, paste, delete, pen styles and the eraser are then checked through
 * the editor's own queries. Stroke counts are read from the editor's JIIX export. openEditor must
 * run first in every test because it sets the shared inputView field.
 */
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

import android.graphics.Rect;

import com.evtatec.iink.ContentPackage;
import com.evtatec.iink.MimeType;
import com.evtatec.iink.PointerTool;
import com.evtatec.iink.ToolController;
import com.google.gson.Gson;
import com.lenovo.api.stylusdraw.data.DataProcessHelp;
import com.lenovo.api.stylusdraw.data.JiixBoxDef;
import com.lenovo.api.stylusdraw.data.MenuAction;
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
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@org.robolectric.annotation.Config(instrumentedPackages = "com.lenovo.speech.vad") // one sandbox with the voice tests
public class DoodleEditorTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Sends one MotionEvent with equal down and event times and no meta state, then recycles it,
     * since obtain takes it from a pool.
     */
    private static void touch(View v, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent e = MotionEvent.obtain(now, now, action, x, y, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
    }

    /**
     * Set by openEditor and used by stroke and by the tests that touch the view directly.
     */
    private DoodleInputView inputView;

    /** As LenovoEngineImpl does: a package and part from the repository, opened on the drag view's input view. */
    private DoodleEditor openEditor() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        DoodleDragScaleView dragView = new DoodleDragScaleView(activity, true, true);
        activity.setContentView(dragView);
        // Exact 600 by 800 measure and layout give the views a real size, so the touch coordinates
        // used later fall inside them.
        dragView.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        dragView.layout(0, 0, 600, 800);
        inputView = dragView.getDoodleInputView();

        Engine engine = Engine.create(new byte[0]);
        ContentRepository repository = ContentRepository.getInstance();
        // The repository keeps its files under the JUnit temporary folder, which is deleted after
        // each test.
        repository.setEngineDir(engine, folder.getRoot().getPath());
        ContentPackage contentPackage = repository.createPackage("note");
        String partId = repository.createPart(contentPackage);
        DoodleEditor editor = new DoodleEditor(engine, inputView);
        editor.openPart(repository.getPart(contentPackage, partId), 0f);
        return editor;
    }

    /**
     * A stroke is down, one move to the midpoint, then up. For 100,100 to 300,200 the move goes to
     * 200,150.
     */
    private void stroke(float x0, float y0, float x1, float y1) {
        View strokeView = inputView.getStrokeView();
        touch(strokeView, MotionEvent.ACTION_DOWN, x0, y0);
        touch(strokeView, MotionEvent.ACTION_MOVE, (x0 + x1) / 2, (y0 + y1) / 2);
        touch(strokeView, MotionEvent.ACTION_UP, x1, y1);
    }

    /** Made as the note editor makes it: a drawn stroke, undo, redo, save, read back, PNG export. */
    @Test
    public void drawsUndoesSavesAndExports() throws Exception {
        DoodleEditor editor = openEditor();
        String partId = editor.getPart().getId();
        ContentRepository repository = ContentRepository.getInstance();
        // The pen is drawn in the colour #FF0000FF, which the export loop below looks for.
        editor.setPenStyle("#FF0000FF", 1.0);

        stroke(100, 100, 300, 200);
        assertFalse(editor.isEmpty());

        editor.undo();
        assertTrue(editor.isEmpty());
        assertTrue(editor.canRedo());
        editor.redo();
        assertFalse(editor.isEmpty());

        editor.saveFile();
        editor.closePackage();
        // Reopening a package with the same name and the saved part id shows that the stroke was
        // written by saveFile.
        ContentPackage reopened = repository.createPackage("note");
        editor.openPart(repository.getPart(reopened, partId), 0f);
        assertFalse(editor.isEmpty());

        // The null third argument is passed as is. The returned path is read back and decoded as a
        // Bitmap.
        String png = editor.exportSelectImage(folder.getRoot(), "drawing", null);
        byte[] bytes = java.nio.file.Files.readAllBytes(new File(png).toPath());
        Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        assertNotNull(bitmap);
        int red = 0;
        for (int y = 0; y < bitmap.getHeight(); y++) {
            for (int x = 0; x < bitmap.getWidth(); x++) {
                int c = bitmap.getPixel(x, y);
                // Counts mostly opaque pixels with red above 200 and green below 60. More than 100
                // of them means the red stroke was rendered, not just an empty image.
                if (Color.alpha(c) > 128 && Color.red(c) > 200 && Color.green(c) < 60) {
                    red++;
                }
            }
        }
        assertTrue("red pixels: " + red, red > 100);
        assertTrue(new File(png).getName().equals("drawing.png"));
        // exportString gives an empty string here even though the part holds a stroke.
        assertEquals("", editor.exportString());
    }

    /** A new height of the drawing area takes effect at the next layout, also while the frame keeps its size. */
    @Test
    public void theDrawingAreaTakesANewHeightInAFrameOfTheSameSize() throws Exception {
        openEditor();
        // Idling the main looper runs pending layout before the height change, and again after it,
        // so that the new height has been laid out before it is read.
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        inputView.upEditorViewHeight(300);
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(300, inputView.getDrawingEditorView().getHeight());
    }

    /** The lasso selects the strokes it rings; the menu offers the actions; copy, paste and delete act on them. */
    @Test
    public void lassoSelectsCopiesPastesAndDeletes() throws Exception {
        DoodleEditor editor = openEditor();
        stroke(100, 100, 150, 120);
        stroke(400, 400, 450, 420);
        // A one-element array lets the lambda store the menu actions it is handed.
        List<MenuAction>[] menu = new List[1];
        editor.addMenuItemListener((actions, selection, rect) -> menu[0] = actions);

        editor.setDoodleType(DoodlePaint.InputType.LASSO);
        View strokeView = inputView.getStrokeView();
        // Five points trace a square from 50 to 200 that ends at 50,60, just short of the start.
        // The down and up events use the first and last points, and the loop moves through the
        // three corners between them.
        float[][] ring = {{50, 50}, {200, 50}, {200, 200}, {50, 200}, {50, 60}};
        touch(strokeView, MotionEvent.ACTION_DOWN, ring[0][0], ring[0][1]);
        for (int i = 1; i < ring.length - 1; i++) {
            touch(strokeView, MotionEvent.ACTION_MOVE, ring[i][0], ring[i][1]);
        }
        touch(strokeView, MotionEvent.ACTION_UP, ring[4][0], ring[4][1]);
        assertTrue(editor.isSelection());
        // With a selection, the menu offers exactly these five actions in this order.
        assertEquals(Arrays.asList(MenuAction.COPY, MenuAction.DELETE, MenuAction.SAVE, MenuAction.SHARE, MenuAction.CONVERSION), menu[0]);
        // the selection's box lies around the first stroke only
        Rect box = DataProcessHelp.getPixelRect(editor.getEditor(), editor.getEditor().getSelection().getBox());
        // The box spans past the first stroke's 100 to 150 in x and ends above y 400, so the
        // second stroke was not selected.
        assertTrue(box.toString(), box.left < 100 && box.right > 150 && box.bottom < 400);

        editor.copyBlock(null);
        // Pasting the copied stroke at 300,100 raises the count from 2 to 3. The delete then
        // removes the selected stroke, which brings it back to 2 and ends the selection.
        editor.pasteBlock(300, 100);
        assertEquals(3, strokes(editor));
        editor.deleteBlock(null);
        assertEquals(2, strokes(editor));
        assertFalse(editor.isSelection());
    }

    private static int strokes(DoodleEditor editor) {
        // Exports the part as JIIX and counts its top-level items, one per stroke drawn here.
        return new Gson().fromJson(editor.getEditor().export_(null, MimeType.JIIX), JiixBoxDef.class).items.length;
    }

    /** The pen style is built from colour and width; one the engine cannot read is dropped and the last one stays. */
    @Test
    public void penStyleIsKeptOnlyWhenReadable() throws Exception {
        DoodleEditor editor = openEditor();
        ToolController tools = editor.getEditor().getToolController();
        editor.setPenStyle("#00FF00FF", 0.5);
        assertEquals("color: #00FF00FF; -myscript-pen-width: 0.5", tools.getToolStyle(PointerTool.PEN));
        // A colour given as a name and a highlighter width of -1 both leave the pen style as it
        // was.
        editor.setPenStyle("green", 0.5);
        editor.setHighlighterStyle("#FFFF0080", -1);
        assertEquals("color: #00FF00FF; -myscript-pen-width: 0.5", tools.getToolStyle(PointerTool.PEN));
        editor.setHighlighterStyle("#FFFF0080", 4);
        // The width appears as 4.0 because it is formatted from a double.
        assertEquals("color: #FFFF0080; -myscript-pen-width: 4.0", tools.getToolStyle(PointerTool.HIGHLIGHTER));
    }

    /** The eraser takes away the strokes it crosses, and only those; undo brings them back. */
    @Test
    public void eraserRemovesTheStrokesItCrosses() throws Exception {
        DoodleEditor editor = openEditor();
        stroke(100, 100, 300, 100);
        stroke(100, 400, 300, 400);
        // The eraser's size is set to 10 before switching to eraser input.
        editor.applyEraserMode(10);
        editor.setDoodleType(DoodlePaint.InputType.ERASER);
        // A vertical eraser stroke at x 200 from y 50 to 150 crosses only the upper stroke at y
        // 100. One stroke remains, and undo brings the erased one back.
        stroke(200, 50, 200, 150);
        assertEquals(1, strokes(editor));
        editor.undo();
        assertEquals(2, strokes(editor));
    }
}
