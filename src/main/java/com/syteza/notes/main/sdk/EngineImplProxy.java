/*
 * Relays every EngineInterface call to the engine stored by setEngine and puts a shutdown gate in
 * front of the editing calls. onDestroyEditor forwards the destroy, then raises the volatile
 * hasDestroy flag, and from then on the gated methods return early. The methods from getDoodleType
 * down have no gate and keep forwarding after destroy. setEngine has to run before the first call,
 * because mSdkEngine starts null and every path dereferences it.
 */
package com.syteza.notes.main.sdk;

import android.content.Context;
import android.view.View;

import com.lenovo.api.stylusdraw.DoodlePaint;
import com.lenovo.api.stylusdraw.IEditorStateListener;
import com.lenovo.api.stylusdraw.data.MenuItemListener;
import com.evtatec.iink.ContentSelection;
import com.evtatec.iink.PointerTool;
import com.syteza.notes.data.entity.Note;
import com.syteza.notes.main.widget.tuya.SdkCustomView;

import java.io.File;
import java.util.List;
import java.util.Map;

/**
 * Forwards each EngineInterface call to the engine set through setEngine. After
 * onDestroyEditor, the guarded methods return without forwarding and give a neutral result: true
 * for isEmpty, false for canUndo and canRedo, an empty string from exportString with a selection,
 * and null from saveBitmap.
 */
public class EngineImplProxy implements EngineInterface {

    /**
     * Starts null, so any relayed call before setEngine throws NullPointerException.
     */
    private EngineInterface mSdkEngine;

    /**
     * Does not reset hasDestroy, so an engine set after onDestroyEditor still sits behind the
     * closed gate for the guarded methods.
     */
    public void setEngine(EngineInterface engine) {
        this.mSdkEngine = engine;
    }

    /**
     * volatile, so a destroy recorded on one thread is seen by gate checks on other threads. In
     * this class it only ever moves from false to true.
     */
    private volatile boolean hasDestroy = false;

    @Override
    public void openPart(View view, String contentId, String partId) {
        // Gate used below: once destroyed, void methods return silently without reaching the
        // engine.
        if (hasDestroy()) {
            return;
        }
        mSdkEngine.openPart(view, contentId, partId);
    }

    @Override
    public void initValue(View view) {
        if (hasDestroy()) {
            return;
        }
        mSdkEngine.initValue(view);
    }

    @Override
    public boolean isEmpty(View view, String partId) {
        // After destroy, reports empty for any partId without asking the engine.
        if (hasDestroy()) {
            return true;
        }
        return mSdkEngine.isEmpty(view, partId);
    }

    @Override
    public void setPenType(boolean isDoodlePen, View inputView, DoodlePaint.InputType inputType) {
        if (hasDestroy()) {
            return;
        }
        mSdkEngine.setPenType(isDoodlePen, inputView,inputType);
    }

    @Override
    public void setPenStyle(View inputView, String penColor, int widthId) {
        if (hasDestroy()) {
            return;
        }
        mSdkEngine.setPenStyle(inputView, penColor, widthId);
    }

    @Override
    public void setHighLighterPenStyle(View inputView, String highlighterColor, int widthId) {
        if (hasDestroy()) {
            return;
        }
        mSdkEngine.setHighLighterPenStyle(inputView, highlighterColor, widthId);
    }

    @Override
    public void unDo(View inputView) {
        if (hasDestroy()) {
            return;
        }
        mSdkEngine.unDo(inputView);
    }

    @Override
    public void reDo(View inputView) {
        if (hasDestroy()) {
            return;
        }
        mSdkEngine.reDo(inputView);
    }

    @Override
    public void clear(View inputView) {
        if (hasDestroy()) {
            return;
        }
        mSdkEngine.clear(inputView);
    }


    @Override
    public void initViewSize(View inputView, int viewHeight) {
        if (hasDestroy()) {
            return;
        }
        mSdkEngine.initViewSize(inputView, viewHeight);
    }

    @Override
    public void saveFile(View inputView) {
        if (hasDestroy()) {
            return;
        }
        mSdkEngine.saveFile(inputView);
    }

    @Override
    public void importFile(View inputView, File file) {
        if (hasDestroy()) {
            return;
        }
        mSdkEngine.importFile(inputView, file);
    }

    @Override
    public void setEraserSize(View inputView, int widthId) {
        if (hasDestroy()) {
            return;
        }
        mSdkEngine.setEraserSize(inputView, widthId);
    }

    @Override
    public void setEraserLineMode(View inputView, int widthId) {
        if (hasDestroy()) {
            return;
        }
        mSdkEngine.setEraserLineMode(inputView, widthId);
    }

    @Override
    public void onFingerScribbles(View inputView, boolean isFingerScribbles) {
        if (hasDestroy()) {
            return;
        }
        mSdkEngine.onFingerScribbles(inputView, isFingerScribbles);
    }


    @Override
    public boolean canRedo(View inputView) {
        // Returns false after destroy, as canUndo does, without asking the engine.
        if (hasDestroy()) {
            return false;
        }
        return mSdkEngine.canRedo(inputView);
    }

    @Override
    public boolean canUndo(View inputView) {
        if (hasDestroy()) {
            return false;
        }
        return mSdkEngine.canUndo(inputView);
    }

    /**
     * Public read of the gate flag; the guarded methods go through this rather than the field.
     */
    public boolean hasDestroy() {
        return hasDestroy;
    }

    @Override
    public void onDestroyEditor(View inputView) {
        // The engine's destroy runs before the flag is set and has no gate of its own, so a second
        // onDestroyEditor forwards again. If the engine throws here, the flag stays false and the
        // gate stays open.
        mSdkEngine.onDestroyEditor(inputView);
        hasDestroy = true;
    }

    @Override
    public void oneStrokeForming(View v, boolean isOnDrawing) {
        if (hasDestroy()) {
            return;
        }
        mSdkEngine.oneStrokeForming(v, isOnDrawing);
    }

    @Override
    public void addMenuItemListener(SdkCustomView mCustomView, MenuItemListener menuItemListener) {
        if (hasDestroy()) {
            return;
        }
        mSdkEngine.addMenuItemListener(mCustomView, menuItemListener);
    }

    @Override
    public void clearMenuItemListener() {
        if (hasDestroy()) {
            return;
        }
        mSdkEngine.clearMenuItemListener();
    }

    @Override
    public void copyBlock(View v, ContentSelection mContentSelection, float x, float y) {
        if (hasDestroy()) {
            return;
        }
        mSdkEngine.copyBlock(v, mContentSelection, x, y);
    }

    @Override
    public String exportString(View v, ContentSelection mContentSelection) {
        // Gives an empty string, not null, after destroy. The selection-free exportString(View)
        // further down has no gate and still forwards.
        if (hasDestroy()) {
            return "";
        }
        return mSdkEngine.exportString(v, mContentSelection);
    }

    @Override
    public void pasteBlock(View view, float x, float y) {
        if (hasDestroy()) {
            return;
        }
        // 等待编辑器空闲后再粘贴
        mSdkEngine.waitForIdle(view);
        // waitForIdle is invoked on the inner engine directly, not through this proxy's own
        // method, and both calls run in order on the caller's thread.
        mSdkEngine.pasteBlock(view, x, y);
    }

    @Override
    public void deleteBlock(View v, ContentSelection mContentSelection) {
        if (hasDestroy()) {
            return;
        }
        mSdkEngine.deleteBlock(v, mContentSelection);
    }

    @Override
    public void sharePictures(Context context, View v, ContentSelection mContentSelection) {
        if (hasDestroy()) {
            return;
        }
        mSdkEngine.sharePictures(context, v, mContentSelection);
    }

    @Override
    public String saveBitmap(Context context, View v, ContentSelection mContentSelection) {
        if (hasDestroy()) {
            // Gives null after destroy, unlike exportString's empty string, so callers must handle
            // a null result.
            return null;
        }
        return mSdkEngine.saveBitmap(context, v, mContentSelection);
    }

    @Override
    public void addStateListener(View v, IEditorStateListener mEditorStateListener) {
        if (hasDestroy()) {
            return;
        }
        mSdkEngine.addStateListener(v, mEditorStateListener);
    }

    /**
     * From here down no method checks hasDestroy; each one forwards even after onDestroyEditor, so
     * its behaviour after destroy is whatever the engine does.
     */
    @Override
    public PointerTool getDoodleType(View v) {
        return mSdkEngine.getDoodleType(v);
    }

    @Override
    public void clearSelection(View v) {
        mSdkEngine.clearSelection(v);
    }

    @Override
    public String exportString(View v) {
        return mSdkEngine.exportString(v);
    }

    @Override
    public boolean isSelection(View v) {
        return mSdkEngine.isSelection(v);
    }

    @Override
    public void setInitialWidth(View v, float initialWidth) {
        mSdkEngine.setInitialWidth(v, initialWidth);
    }

    @Override
    public String exportImageFile(View v, File imageDir, String imageName) {
        return mSdkEngine.exportImageFile(v, imageDir, imageName);
    }

    /**
     * Ungated relay of the same engine call that pasteBlock makes before pasting.
     */
    @Override
    public void waitForIdle(View inputView) {
        mSdkEngine.waitForIdle(inputView);
    }

    @Override
    public void saveViews() {
        mSdkEngine.saveViews();
    }

    @Override
    public void addViews(List<SdkCustomView> views) {
        mSdkEngine.addViews(views);
    }

    /**
     * The varargs array is passed to the engine as a single array.
     */
    @Override
    public void deleteViews(SdkCustomView... deleteViews) {
        mSdkEngine.deleteViews(deleteViews);
    }

    @Override
    public SdkCustomView getOpenedViewById(String currentId) {
        return mSdkEngine.getOpenedViewById(currentId);
    }

    @Override
    public Map<String, SdkCustomView> getOpenedViewMap() {
        return mSdkEngine.getOpenedViewMap();
    }

    @Override
    public List<SdkCustomView> getAvailableViews() {
        return mSdkEngine.getAvailableViews();
    }

    @Override
    public void createPackage(Note curNote) {
        mSdkEngine.createPackage(curNote);
    }

    /**
     * List form of openPart. Unlike the three-argument openPart above, it has no gate and returns
     * the engine's list reference directly.
     */
    @Override
    public List<String> openPart(List<String> partIdList) {
        return mSdkEngine.openPart(partIdList);
    }

    @Override
    public void releaseOpenedPart(String partId) {
        mSdkEngine.releaseOpenedPart(partId);
    }

    @Override
    public void releaseOpenedPartList() {
        mSdkEngine.releaseOpenedPartList();
    }

    @Override
    public void setContentChanged(boolean contentChanged) {
        mSdkEngine.setContentChanged(contentChanged);
    }

    @Override
    public void refreshBoxSelectDisplay(View inputView, boolean isLarge) {
        mSdkEngine.refreshBoxSelectDisplay(inputView, isLarge);
    }
}
