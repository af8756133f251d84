/*
 * Connects the note screens to the stylus SDK by keeping a pool of reusable SdkCustomView views,
 * each bound to at most one open content part through its own DoodleEditor. createPackage loads a
 * note's package and indexes its parts by id. openPart(List) then takes views from
 * mAvailableViews, opens an editor on each and records both under the part id, evicting an
 * unrequested part once mMaxCaches parts are open. Most per-view calls find the editor whose bound
 * view matches the given view and act only while its underlying Editor exists and is not closed.
 * Pen, highlighter, eraser and finger settings go to every open editor, and one shared
 * isContentChanged flag gates saving.
 */
package com.syteza.notes.main.sdk;

import android.content.Context;
import android.content.Intent;
import android.icu.text.SimpleDateFormat;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;

import androidx.core.content.FileProvider;

import com.lenovo.api.stylusdraw.DoodleEditor;
import com.lenovo.api.stylusdraw.DoodleInputView;
import com.lenovo.api.stylusdraw.DoodlePaint;
import com.lenovo.api.stylusdraw.IEditorStateListener;
import com.lenovo.api.stylusdraw.data.ContentRepository;
import com.lenovo.api.stylusdraw.data.MenuItemListener;
import com.evtatec.iink.ContentPackage;
import com.evtatec.iink.ContentPart;
import com.evtatec.iink.ContentSelection;
import com.evtatec.iink.Editor;
import com.evtatec.iink.PointerTool;
import com.syteza.notes.data.entity.Note;
import com.syteza.notes.main.R;
import com.syteza.notes.main.common.global.Constants;
import com.syteza.notes.main.ui.MainApplication;
import com.syteza.notes.main.ui.viewmodel.NoteGraffitiHelper;
import com.syteza.notes.main.utils.ImageUtils;
import com.syteza.notes.main.utils.Utils;
import com.syteza.notes.main.widget.tuya.SdkCustomView;
import com.syteza.notes.utils.Logger;

import java.io.File;
import java.sql.Date;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LenovoEngineImpl implements EngineInterface {

    /**
     * Stroke widths for the five pen size options; initData pairs them by position with the pen
     * size view ids.
     */
    private static final float PEN_SIZE_EXTRA_SMALL = 0.5f;
    private static final float PEN_SIZE_SMALL = 0.8f;
    private static final float PEN_SIZE_MIDDLE = 1.2f;
    private static final float PEN_SIZE_LARGE = 2.5f;
    private static final float PEN_SIZE_EXTRA_LARGE = 4.8f;
    /**
     * Length of a "#AARRGGBB" color string: the '#' plus eight hex digits.
     */
    private static final int COLOR_ARGB_LENGTH = 9;
    /**
     * Offset where the RGB digits start, after the '#' and the two alpha digits.
     */
    private static final int COLOR_RGB_INDEX = 3;

    /**
     * Pen size option id to stroke width, read by setPenStyle.
     */
    private Map<Integer, Float> penStroke;
    /**
     * Highlighter widths from R.array.waterPenStroke, keyed by the same five pen size ids as
     * penStroke.
     */
    private Map<Integer, Integer> waterPenStroke;
    /**
     * Eraser widths from R.array.rubberSize, keyed by the four rubber size ids.
     */
    private Map<Integer, Integer> rubberSize;
    /**
     * Last highlighter color received; it is rewritten to "#RRGGBB" while being applied.
     */
    private String tempWaterColor;
    private String tempColor;

    /**
     * Package of the note loaded by createPackage; open and getPartFromCreatePackage read parts
     * from it.
     */
    private ContentPackage mPackage;
    /**
     * Content id of the current package, taken from the note's image folder.
     */
    private String mCurContentId;
    /**
     * Upper bound on parts open at once, set by addViews to the size of the list it receives.
     */
    private int mMaxCaches;

    private Context mContext;

    /**
     * Parts of the current package by id, filled by getPartList and extended by open for parts
     * found later.
     */
    private final Map<String, ContentPart> mContentPartMap = new HashMap<>();

    /**
     * Views not bound to any part; open always takes the one at index 0 and releaseOpenedPart
     * returns views here.
     */
    private final List<SdkCustomView> mAvailableViews = new ArrayList<>();
    /**
     * Keyed by part id and kept in step with mOpenedViewMap: open adds to both and
     * releaseOpenedPart removes from both.
     */
    private final Map<String, DoodleEditor> mOpenedEditorMap = new HashMap<>();
    private final Map<String, SdkCustomView> mOpenedViewMap = new HashMap<>();
    /**
     * Menu listeners per view, attached to an editor only when open binds that view.
     */
    private final Map<SdkCustomView, MenuItemListener> menuItemListenerHashMap = new HashMap<>();

    /**
     * One flag for all open editors; the save paths write only when it is true and then reset it,
     * so one save clears it for every part.
     */
    private boolean isContentChanged = false;

    @Override
    public void setContentChanged(boolean changed) {
        Logger.i("set contentChanged = " + changed);
        isContentChanged = changed;
    }

    @Override
    public void refreshBoxSelectDisplay(View view, boolean showBox) {
        // The editor is resolved now, but the readiness check and the callback run later on the
        // view's message queue.
        DoodleEditor editor = getDoodleEditor(view);
        view.post(() -> {
            if (isEditorPrepared(editor)) {
                editor.boxCalledBack(showBox);
            }
        });
    }

    /**
     * The context supplies the size arrays read in initData and the package name used for the
     * FileProvider authority.
     */
    public LenovoEngineImpl(Context context) {
        this.mContext = context;
        initData();
    }

    /**
     * Builds the three width lookup tables; a width array entry at index i belongs to the id at
     * index i, e.g. entry 0 of R.array.rubberSize is the width for rubber_size_small.
     */
    private void initData() {
        penStroke = new HashMap<>();
        waterPenStroke = new HashMap<>();
        rubberSize = new HashMap<>();
        int[] ids = new int[]{R.id.pen_size_extrasmall, R.id.pen_size_small, R.id.pen_size_middle, R.id.pen_size_large, R.id.pen_size_extralarge};
        float[] values = new float[]{PEN_SIZE_EXTRA_SMALL, PEN_SIZE_SMALL, PEN_SIZE_MIDDLE, PEN_SIZE_LARGE, PEN_SIZE_EXTRA_LARGE};
        for (int i = 0; i < ids.length; i++) {
            penStroke.put(ids[i], values[i]);
        }

        // R.array.waterPenStroke must have at most five entries, because each index is also used
        // to read ids.
        int[] values1 = mContext.getResources().getIntArray(R.array.waterPenStroke);
        for (int i = 0; i < values1.length; i++) {
            waterPenStroke.put(ids[i], values1[i]);
        }

        int[] ids2 = new int[]{R.id.rubber_size_small, R.id.rubber_size_middle, R.id.rubber_size_large, R.id.rubber_size_extralarge};
        // R.array.rubberSize must have at most four entries, matching ids2.
        int[] values2 = mContext.getResources().getIntArray(R.array.rubberSize);
        for (int i = 0; i < values2.length; i++) {
            rubberSize.put(ids2[i], values2[i]);
        }
    }

    @Override
    public void openPart(View view, String contentId, String partId) {
        // Looks up a package for contentId and opens the part on the editor already bound to view,
        // without updating the part, view or editor maps; an unbound view does nothing.
        DoodleEditor doodleEditor = getDoodleEditor(view);
        ContentPackage contentPackage;
        if (doodleEditor != null) {
            contentPackage = ContentRepository.getInstance().createPackage(contentId);
            doodleEditor.openPart(ContentRepository.getInstance().getPart(contentPackage, partId), 0f);
        }
    }

    /**
     * Finds the part id whose opened view has the same hashCode as view and returns that part's
     * editor; views that are not SdkCustomView or not bound to an open part give null.
     */
    private DoodleEditor getDoodleEditor(View view) {
        if (view instanceof SdkCustomView) {
            for (Map.Entry<String, SdkCustomView> entry : mOpenedViewMap.entrySet()) {
                if (view.hashCode() == entry.getValue().hashCode()) {
                    return mOpenedEditorMap.get(entry.getKey());
                }
            }
        }

        Logger.d("getDoodleEditor : " + (view == null ? "null" : view.getClass().getSimpleName()));

        return null;
    }

    @Override
    public void initValue(View view) {

    }

    @Override
    public void setPenType(boolean accordingToMode, View view, DoodlePaint.InputType paintType) {
        // Returns early when the view's input view already uses paintType; otherwise the type is
        // set on every prepared open editor, not only the one behind view.
        if (view instanceof SdkCustomView) {
            SdkCustomView sdkCustomView = (SdkCustomView) view;
            DoodleInputView inputView = sdkCustomView.getDoodleInputView();
            if (inputView.paintType == paintType) {
                return;
            }

            if (mOpenedEditorMap != null) {
                mOpenedEditorMap.forEach((k, doodleEditor) -> {
                    if (isEditorPrepared(doodleEditor)) {
                        doodleEditor.setDoodleType(paintType);
                    }
                });
            } else {
                DoodleEditor doodleEditor = getDoodleEditor(view);
                if (doodleEditor != null && isEditorPrepared(doodleEditor)) {
                    doodleEditor.setDoodleType(paintType);
                }
            }
        }
    }

    @Override
    public PointerTool getDoodleType(View view) {
        // Gives null for an unbound view; the editor's open state is not checked here.
        DoodleEditor doodleEditor = getDoodleEditor(view);
        if (doodleEditor != null) {
            return doodleEditor.getDoodleType();
        }
        return null;
    }

    @Override
    public boolean isEmpty(View view, String id) {
        // An editor that is missing or closed counts as empty, so callers see true.
        DoodleEditor doodleEditor = getDoodleEditor(view);
        if (isEditorPrepared(doodleEditor)) {
            return doodleEditor.isEmpty(id);
        }
        return true;
    }

    @Override
    public void setPenStyle(View view, String penColor, int widthId) {
        // Rejects empty colors and values ending in ".xml", then applies the color with the width
        // for widthId to every prepared open editor; an unknown widthId leaves all editors
        // unchanged.
        Logger.d("setPenStyle.color: " + penColor + " ,widthId: " + widthId);
        if (TextUtils.isEmpty(penColor)) {
            Logger.w("setPenStyle.color: color is null");
            return;
        }
        if (penColor.endsWith(".xml")) {
            Logger.w("setPenStyle.color:wrong color type");
            return;
        }
        tempColor = penColor;
        mOpenedEditorMap.forEach((id, doodleEditor) -> {
            // Drops the alpha digits: "#80FF0000" has 9 characters, substring(3) is "FF0000",
            // giving "#FF0000"; later iterations see length 7 and keep it.
            if (tempColor.length() == COLOR_ARGB_LENGTH) {
                tempColor = "#" + tempColor.substring(COLOR_RGB_INDEX);
            }
            Logger.d("setPenStyle.penStroke: " + penStroke.get(widthId));
            if (penStroke.get(widthId) != null && isEditorPrepared(doodleEditor)) {
                doodleEditor.setPenStyle(tempColor, penStroke.get(widthId));
            }
        });
    }

    @Override
    public void setHighLighterPenStyle(View view, String highlighterColor, int widthId) {
        // Works like setPenStyle with highlighter widths but without the empty or ".xml" checks; a
        // null color makes every iteration return before applying anything.
        tempWaterColor = highlighterColor;
        mOpenedEditorMap.forEach((id, doodleEditor) -> {
            if (tempWaterColor == null) {
                Logger.w("tempWaterColor is null");
                return;
            }
            if (tempWaterColor.length() == COLOR_ARGB_LENGTH) {
                tempWaterColor = "#" + tempWaterColor.substring(COLOR_RGB_INDEX);
            }
            Logger.d("setHighLighterPenStyle.getWidthId: " + waterPenStroke.get(widthId));
            if (waterPenStroke.get(widthId) != null && isEditorPrepared(doodleEditor)) {
                doodleEditor.setHighlighterStyle(tempWaterColor, waterPenStroke.get(widthId));
            }
        });
    }

    @Override
    public void unDo(View view) {
        // Undo, redo and clear below act only on a prepared editor and silently do nothing
        // otherwise.
        DoodleEditor doodleEditor = getDoodleEditor(view);
        if (isEditorPrepared(doodleEditor)) {
            doodleEditor.undo();
        }
    }

    @Override
    public void reDo(View view) {
        DoodleEditor doodleEditor = getDoodleEditor(view);
        if (isEditorPrepared(doodleEditor)) {
            doodleEditor.redo();
        }
    }

    @Override
    public void clear(View view) {
        DoodleEditor doodleEditor = getDoodleEditor(view);
        if (isEditorPrepared(doodleEditor)) {
            doodleEditor.clear();
        }
    }

    @Override
    public void initViewSize(View view, int viewHeight) {
        // Only a null check is made, so this also reaches an editor whose Editor is closed.
        DoodleEditor doodleEditor = getDoodleEditor(view);
        if (doodleEditor != null) {
            doodleEditor.initViewSize(viewHeight);
        }
    }

    @Override
    public void saveFile(View view) {
        // Saves only when the editor is prepared, its part is still open and the shared flag is
        // set; the flag is cleared only after a successful save, so a failed save is retried on
        // the next call.
        DoodleEditor doodleEditor = getDoodleEditor(view);
        if (isEditorPrepared(doodleEditor) && !checkContentPartClosed(doodleEditor.getPart())) {
            Logger.i("isContentChanged = " + isContentChanged);
            if (!isContentChanged) return;
            try {
                Logger.i("call saveFile");
                doodleEditor.saveFile();
                isContentChanged = false;
            } catch (Exception e) {
                Logger.e("saveFile error=" + e.getMessage());
            }
        }
    }

    @Override
    public void importFile(View view, File file) {
        // The readiness check happens now but the import runs later on the view's message queue.
        DoodleEditor doodleEditor = getDoodleEditor(view);
        if (isEditorPrepared(doodleEditor)) {
            view.post(() -> doodleEditor.importFile(file.getPath()));
        }
    }

    @Override
    public void setEraserSize(View view, int widthId) {
        // Applies to every prepared open editor; widthId must be a rubber size id, or nothing
        // changes.
        mOpenedEditorMap.forEach((id, doodleEditor) -> {
            if (isEditorPrepared(doodleEditor) && rubberSize.get(widthId) != null) {
                doodleEditor.applyEraserMode(rubberSize.get(widthId));
            }
        });
    }

    @Override
    public void setEraserLineMode(View view, int widthId) {
        // Precise eraser mode with the same width table as setEraserSize.
        mOpenedEditorMap.forEach((id, doodleEditor) -> {
            if (isEditorPrepared(doodleEditor) && rubberSize.get(widthId) != null) {
                doodleEditor.applyEraserPreciselyMode(rubberSize.get(widthId));
            }
        });
    }

    @Override
    public void onFingerScribbles(View view, boolean isFingerDrawable) {
        // Every prepared open editor gets the finger drawing setting, not only the one behind
        // view.
        Logger.d("FingerScribbles enable = " + isFingerDrawable);
        if (mOpenedEditorMap != null) {
            mOpenedEditorMap.forEach((id, doodleEditor) -> {
                Logger.d(id + "-editor finger enable:" + isFingerDrawable);
                if (isEditorPrepared(doodleEditor)) {
                    doodleEditor.onFingerScribbles(isFingerDrawable);
                }
            });
        } else {
            DoodleEditor doodleEditor = getDoodleEditor(view);
            if (doodleEditor != null) {
                doodleEditor.onFingerScribbles(isFingerDrawable);
            }
        }
    }

    @Override
    public boolean canRedo(View view) {
        // False when no prepared editor is bound to view; canUndo below follows the same rule.
        DoodleEditor doodleEditor = getDoodleEditor(view);
        if (isEditorPrepared(doodleEditor)) {
            return doodleEditor.canRedo();
        }
        return false;
    }

    @Override
    public boolean canUndo(View view) {
        DoodleEditor doodleEditor = getDoodleEditor(view);
        if (isEditorPrepared(doodleEditor)) {
            return doodleEditor.canUndo();
        }
        return false;
    }

    @Override
    public void onDestroyEditor(View view) {
        // Skipped when the editor's part is null or already closed.
        DoodleEditor doodleEditor = getDoodleEditor(view);
        if (doodleEditor != null && !checkContentPartClosed(doodleEditor.getPart())) {
            doodleEditor.onDestroyEditor();
        }
    }

    @Override
    public void oneStrokeForming(View view, boolean isCustomSelect) {
        DoodleEditor doodleEditor = getDoodleEditor(view);
        if (doodleEditor != null) {
            Logger.d("oneStrokeForming isOpen:" + isCustomSelect);
            doodleEditor.oneStrokeForming(isCustomSelect);
        }
    }

    @Override
    public void addMenuItemListener(SdkCustomView sdkView, MenuItemListener listener) {
        // Only editors opened after this call get the listener, since open reads it when binding
        // the view.
        menuItemListenerHashMap.put(sdkView, listener);
    }

    @Override
    public void clearMenuItemListener() {
        menuItemListenerHashMap.clear();
    }

    @Override
    public void copyBlock(View view, ContentSelection selection, float x, float y) {
        // Copies the selection, clears it, then after Constants.TUYA_COPY_DELAY_TIME pastes 80
        // units right and down, e.g. (100, 200) pastes at (180, 280); pasteBlock checks the editor
        // again at that time.
        DoodleEditor doodleEditor = getDoodleEditor(view);
        if (isEditorPrepared(doodleEditor)) {
            doodleEditor.copyBlock(selection);
            doodleEditor.clearSelection();
            view.postDelayed(() -> pasteBlock(view, x + 80, y + 80), Constants.TUYA_COPY_DELAY_TIME);
        }
    }

    @Override
    public String exportString(View view, ContentSelection selection) {
        DoodleEditor doodleEditor = getDoodleEditor(view);
        if (isEditorPrepared(doodleEditor)) {
            // An empty string is returned when no prepared editor is bound.
            return doodleEditor.exportString(selection);
        }
        return "";
    }


    @Override
    public void pasteBlock(View view, float x, float y) {
        DoodleEditor doodleEditor = getDoodleEditor(view);
        if (isEditorPrepared(doodleEditor)) {
            try {
                // Paste failures are logged and swallowed, so delayed pastes from copyBlock cannot
                // throw out of the message queue.
                doodleEditor.pasteBlock(x, y);
            } catch (Exception e) {
                Logger.w("pasteBlock error！");
                e.printStackTrace();
            }
        }
    }

    @Override
    public void deleteBlock(View view, ContentSelection selection) {
        DoodleEditor doodleEditor = getDoodleEditor(view);
        if (isEditorPrepared(doodleEditor)) {
            doodleEditor.deleteBlock(selection);
        }
    }

    @Override
    public void sharePictures(Context context, View view, ContentSelection selection) {
        // Writes the selection through saveBitmap, requests a media scan of the file, then shares
        // it through a FileProvider uri whose authority is the package name plus ".fileprovider",
        // which must match the provider declared in the manifest; a null path or a missing or
        // empty file only logs.
        DoodleEditor doodleEditor = getDoodleEditor(view);
        if (!isEditorPrepared(doodleEditor)) {
            Logger.e("sharePictures: error - get doodleEditor is null.");
            return;
        }
        String path = saveBitmap(context, view, selection);
        if (path != null) {
            File file = new File(path);
            if (file.exists() && file.length() > 0) {
                Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                intent.setData(Uri.fromFile(file));
                context.sendBroadcast(intent);
                Uri uri = FileProvider.getUriForFile(context, mContext.getPackageName() + ".fileprovider", file);
                Utils.sharePictures(context, uri);
            } else {
                Logger.e("sharePictures file is null");
            }
        } else {
            Logger.e("sharePictures path is null");
        }
    }

    @Override
    public String saveBitmap(Context context, View view, ContentSelection selection) {
        // Exports the selection into a "MemoryBank" folder under the public Pictures directory and
        // returns the path from exportSelectImage, or null when the editor is not prepared or the
        // folder cannot be made.
        DoodleEditor doodleEditor = getDoodleEditor(view);
        if (!isEditorPrepared(doodleEditor)) {
            Logger.e("saveBitmap: error - get doodleEditor is null.");
            return null;
        }
        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "MemoryBank");
        // mkdir creates only the last level, so the Pictures directory must already exist.
        if (!file.exists() && !file.mkdir()) {
            Logger.e("saveBitmap: error - mkdir failed.");
            return null;
        }
        // The timestamp has one-second resolution with underscores instead of colons, so two
        // exports within the same second get the same name.
        String fileName = "Export_Note_" + new SimpleDateFormat("yyyyMMdd HH_mm_ss").format(new Date(System.currentTimeMillis()));
        return doodleEditor.exportSelectImage(file, fileName, selection);
    }

    @Override
    public void addStateListener(View view, IEditorStateListener listener) {
        DoodleEditor doodleEditor = getDoodleEditor(view);
        // Only a null check, so listeners can be added to a closed editor.
        if (doodleEditor != null) {
            doodleEditor.addStateListener(listener);
        }
    }

    @Override
    public void clearSelection(View view) {
        DoodleEditor doodleEditor = getDoodleEditor(view);
        if (isEditorPrepared(doodleEditor)) {
            doodleEditor.clearSelection();
        }
    }

    @Override
    public String exportString(View view) {
        // Exports the whole content rather than a selection; empty when no prepared editor is
        // bound.
        DoodleEditor doodleEditor = getDoodleEditor(view);
        if (isEditorPrepared(doodleEditor)) {
            return doodleEditor.exportString();
        }
        return "";
    }

    @Override
    public boolean isSelection(View view) {
        DoodleEditor doodleEditor = getDoodleEditor(view);
        if (isEditorPrepared(doodleEditor)) {
            return doodleEditor.isSelection();
        }
        return false;
    }

    @Override
    public void setInitialWidth(View view, float width) {
        DoodleEditor doodleEditor = getDoodleEditor(view);
        Logger.d("setInitialWidth: getDoodleEditor doodleEditor = " + doodleEditor);
    }

    @Override
    public String exportImageFile(View view, File imageDirPath, String imageName) {
        // Passes no selection to exportSelectImage and returns its path, or null when no prepared
        // editor is bound.
        DoodleEditor doodleEditor = getDoodleEditor(view);
        if (isEditorPrepared(doodleEditor)) {
            return doodleEditor.exportSelectImage(imageDirPath, imageName, null);
        }
        return null;
    }

    @Override
    public void waitForIdle(View view) {
        DoodleEditor doodleEditor = getDoodleEditor(view);
        if (isEditorPrepared(doodleEditor)) {
            doodleEditor.waitForIdle();
        }
    }

    private boolean isEditorPrepared(DoodleEditor doodleEditor) {
        // Nearly every operation gates on this: the wrapper must exist and its Editor must be
        // non-null and not closed.
        if (doodleEditor != null) {
            Editor editor = doodleEditor.getEditor();
            boolean prepared = editor != null && !editor.isClosed();
            Logger.i("isEditorPrepared::: " + prepared);
            return prepared;
        } else {
            Logger.e("doodleEditor is null!");
        }
        return false;
    }

    @Override
    public void saveViews() {
        // Saves each open part without checking isContentChanged, closes its drawing view,
        // destroys its editor and adds its view back to mAvailableViews.
        mOpenedEditorMap.forEach((id, editor) -> {
            Logger.i("call saveFile");
            editor.saveFile();
            mOpenedViewMap.get(id).getDoodleInputView().getDrawingEditorView().close();
            mOpenedEditorMap.get(id).onDestroyEditor();
            mAvailableViews.add(mOpenedViewMap.get(id));
        });
    }

    @Override
    public void addViews(List<SdkCustomView> views) {
        // mMaxCaches reflects only this list's size, not the size of the whole pool.
        mAvailableViews.addAll(views);
        mMaxCaches = views.size();
    }

    @Override
    public void deleteViews(SdkCustomView... views) {
        // A null array clears the pool; calling with no arguments passes an empty array and
        // removes nothing.
        if (views == null) {
            mAvailableViews.clear();
        } else {
            mAvailableViews.removeAll(Arrays.asList(views));
        }
    }

    @Override
    public SdkCustomView getOpenedViewById(String id) {
        return mOpenedViewMap.get(id);
    }

    @Override
    public Map<String, SdkCustomView> getOpenedViewMap() {
        // Returns the live map, so caller changes alter the engine's own state; getAvailableViews
        // does the same with the pool.
        return mOpenedViewMap;
    }

    @Override
    public List<SdkCustomView> getAvailableViews() {
        return mAvailableViews;
    }

    @Override
    public void createPackage(Note note) {
        // The engine directory is set to the note's root path before the package is created;
        // getPartList then tears down open editors and re-indexes parts. openPart(List) relies on
        // this having run.
        mCurContentId = note.getImgFolder();
        Logger.i("mCurContentId = " + mCurContentId);
        ContentRepository.getInstance().setEngineDir(MainApplication.getEngine(), ImageUtils.getRootPathOfNote(mCurContentId));
        mPackage = ContentRepository.getInstance().createPackage(mCurContentId);
        getPartList();
    }

    @Override
    public List<String> openPart(List<String> targetIds) {
        // Per id, frees one slot when mMaxCaches parts are open, then opens the id unless already
        // open. Example: mMaxCaches 3, open {a, b, c}, targets [b, d]: for b, a or c is released
        // and b is skipped; for d, two are open so d opens; the result is [d].
        final List<String> openedIds = new ArrayList<>();
        for (String partId : targetIds) {
            // cache is full: release the first opened part that is not requested
            if (mOpenedViewMap.size() >= mMaxCaches) {
                // Releases only the first unrequested part in HashMap order, so which one is
                // evicted is not defined.
                for (String id : mOpenedViewMap.keySet()) {
                    if (targetIds.contains(id)) continue;
                    NoteGraffitiHelper.getInstance().saveEmptyGraffitiSpanBeforeRelease(mOpenedViewMap.get(id),  false);
                    releaseOpenedPart(id);
                    break;
                }
            }
            if (mOpenedViewMap.containsKey(partId)) {
                Logger.w("partId " + partId + " is already opened.");
                continue;
            }
            // Needs at least one view in mAvailableViews.
            open(partId);
            openedIds.add(partId);
        }
        return openedIds;
    }

    /**
     * Release opened part
     */
    @Override
    public void releaseOpenedPart(String partId) {
        // Saves without checking the flag, releases the editor and its cached bitmap, closes the
        // part, hides the view and returns it to the pool, then drops the id from all three maps;
        // unknown ids do nothing.
        Logger.i("release partId " + partId);
        // Become available after closing the view.
        if (!mOpenedViewMap.containsKey(partId)) return;
        final DoodleEditor doodleEditor = mOpenedEditorMap.get(partId);
        if (doodleEditor != null) {
            Logger.v("call editor saveFile!");
            doodleEditor.saveFile();
            doodleEditor.releaseEditor();
            doodleEditor.releaseCacheBitmap();
        }
        final ContentPart contentPart = mContentPartMap.get(partId);
        if (contentPart != null) {
            Logger.v("close contentPart!");
            contentPart.close();
        }
        final SdkCustomView sdkView = mOpenedViewMap.get(partId);
        if (sdkView != null) {
            Logger.i("partId = " + partId + " view -> " + sdkView.hashCode());
            sdkView.unUsingForSpan();
            sdkView.setVisibility(View.GONE);
            mAvailableViews.add(sdkView);
        }
        mContentPartMap.remove(partId);
        mOpenedViewMap.remove(partId);
        mOpenedEditorMap.remove(partId);
    }

    @Override
    public void releaseOpenedPartList() {
        // Parts whose content is already closed are skipped; an exception on one part is logged so
        // the rest are still torn down.
        for (String targetKey : mOpenedViewMap.keySet()) {
            Logger.i("releaseOpenedPartList release partId " + targetKey);
            DoodleEditor doodleEditor = mOpenedEditorMap.get(targetKey);
            if (doodleEditor != null && !checkContentPartClosed(doodleEditor.getPart())) {
                try {
                    Logger.i("isContentChanged = " + isContentChanged);
                    // Only the first part reached saves, because the shared flag is reset right
                    // after.
                    if (isContentChanged) {
                        Logger.i("call saveFile");
                        doodleEditor.saveFile();
                        isContentChanged = false;
                    }
                    doodleEditor.onDestroyEditor();
                    doodleEditor.releaseCacheBitmap();
                } catch (Exception e) {
                    Logger.e("releaseOpenedPartList doodleEditor release partId=" + targetKey + " error=" + e.getMessage());
                }
            }
        }

        mOpenedViewMap.clear();
        mOpenedEditorMap.clear();
        mContentPartMap.clear();
    }

    private void getPartList() {
        Logger.i("getPartList---");

        // Without a package the open editors and maps are left untouched.
        if (mPackage == null) {
            Logger.w("getPartList release error by package is null.");
            return;
        }

        // Same teardown as releaseOpenedPartList before re-indexing the package.
        for (String targetKey : mOpenedViewMap.keySet()) {
            Logger.v("getPartList release partId " + targetKey);
            DoodleEditor doodleEditor = mOpenedEditorMap.get(targetKey);
            if (doodleEditor != null && !checkContentPartClosed(doodleEditor.getPart())) {
                try {
                    Logger.i("isContentChanged = " + isContentChanged);
                    if (isContentChanged) {
                        Logger.i("call saveFile");
                        doodleEditor.saveFile();
                        isContentChanged = false;
                    }
                    doodleEditor.onDestroyEditor();
                    doodleEditor.releaseCacheBitmap();
                } catch (Exception e) {
                    Logger.e("saveFile error=" + e.getMessage());
                }
            }
        }

        if (!mContentPartMap.isEmpty()) mContentPartMap.clear();
        if (!mOpenedEditorMap.isEmpty()) mOpenedEditorMap.clear();
        if (!mOpenedViewMap.isEmpty()) mOpenedViewMap.clear();

        // Rebuilds the part index from scratch by position, so ids from the previous package are
        // gone.
        for (int i = 0, n = mPackage.getPartCount(); i < n; ++i) {
            ContentPart part = mPackage.getPart(i);
            mContentPartMap.put(part.getId(), part);
        }
    }

    private void open(String partId) {
        // Looks the part up in the index, then in the package by id, then through the repository;
        // if all fail it returns without binding a view.
        ContentPart contentPart = mContentPartMap.get(partId);
        if (contentPart == null) {
            try {
                contentPart = mPackage.getPart(partId);
            } catch (Exception e) {
                Logger.e("open error=" + e.getMessage());
                contentPart = getPartFromCreatePackage(mCurContentId, partId);
                if (contentPart == null) {
                    Logger.e("open error no such part by " + partId);
                    return;
                }
            }
            mContentPartMap.put(partId, contentPart);
        }
        // Binds the first free view; an empty pool makes get(0) throw IndexOutOfBoundsException.
        SdkCustomView customView = mAvailableViews.get(0);
        DoodleInputView inputView = customView.getDoodleInputView();
        DoodleEditor editor = new DoodleEditor(MainApplication.getEngine(), inputView);
        editor.addStateListener(customView.getEditorStateListener());
        // Used only for the timing in the log below.
        long startTime = System.currentTimeMillis();
        editor.openPart(contentPart, 0);
        editor.addMenuItemListener(menuItemListenerHashMap.get(customView));
        Logger.i("open part: " + partId + ", time: " + (System.currentTimeMillis() - startTime) + " , view-> " + customView.hashCode());
        mOpenedEditorMap.put(partId, editor);
        mOpenedViewMap.put(partId, customView);
        mAvailableViews.remove(0);
    }

    private ContentPart getPartFromCreatePackage(String contentId, String partId) {
        // Creates a package only when none is loaded; repository errors are logged and give null.
        ContentPart contentPart = null;
        try {
            if (mPackage == null) {
                mPackage = ContentRepository.getInstance().createPackage(contentId);
            }
            contentPart = ContentRepository.getInstance().getPart(mPackage, partId);
        } catch (Exception e) {
            Logger.e("getPartFromCreatePackage error=" + e.getMessage());
        }
        return contentPart;
    }

    private boolean checkContentPartClosed(ContentPart part) {
        // A null part counts as closed, so callers skip work on editors without a part.
        if (part == null) {
            return true;
        }
        if (part.isClosed()) {
            Logger.e("checkContentPartClosed contentPart isClosed");
            return true;
        }
        return false;
    }

}
