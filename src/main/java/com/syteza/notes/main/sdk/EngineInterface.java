/*
 * Declares the editing operations the notes editor performs on a drawing view: opening parts, pen
 * and eraser styles, undo and redo, selection blocks, export, and tracking of opened views. Most
 * methods take the View that hosts the input. EngineImplProxy implements it by relaying to another
 * implementation set at runtime and by gating part of these calls after onDestroyEditor.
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

public interface EngineInterface {

    void openPart(View inputView, String contentId, String partId);

    void initValue(View inputView);

    /**
     * EngineImplProxy answers true here once destroyed, without asking the implementation.
     */
    boolean isEmpty(View inputView, String partId);

    void setPenType(boolean isDoodlePen, View inputView, DoodlePaint.InputType inputType);

    void setPenStyle(View inputView, String penColor, int widthId);

    void setHighLighterPenStyle(View inputView, String highlighterColor, int widthId);

    void unDo(View inputView);

    void reDo(View inputView);

    void clear(View inputView);

    void initViewSize(View inputView, int viewHeight);

    void saveFile(View inputView);

    void importFile(View inputView, File file);

    void setEraserSize(View inputView, int widthId);

    void setEraserLineMode(View inputView, int widthId);

    void onFingerScribbles(View inputView, boolean isFingerScribbles);

    boolean canRedo(View inputView);

    boolean canUndo(View inputView);

    /**
     * After this call, EngineImplProxy stops relaying its gated methods, so implementations get no
     * further calls to those through it.
     */
    void onDestroyEditor(View inputView);

    void oneStrokeForming(View v, boolean isOnDrawing);

    void addMenuItemListener(SdkCustomView mCustomView, MenuItemListener menuItemListener);

    void clearMenuItemListener();

    void copyBlock(View v, ContentSelection mContentSelection, float x, float y);

    /**
     * This overload takes a selection; the View-only exportString below is a separate method, and
     * EngineImplProxy does not gate it.
     */
    String exportString(View v, ContentSelection mContentSelection);

    /**
     * Named left and top here but x and y in EngineImplProxy; the values are passed in the same
     * order.
     */
    void pasteBlock(View v, float left, float top);

    void deleteBlock(View v, ContentSelection mContentSelection);

    void sharePictures(Context context, View v, ContentSelection mContentSelection);

    /**
     * EngineImplProxy returns null here once destroyed, so callers can receive null through the
     * proxy even if an implementation never returns it.
     */
    String saveBitmap(Context context, View v, ContentSelection mContentSelection);

    void addStateListener(View v, IEditorStateListener mEditorStateListener);

    PointerTool getDoodleType(View v);

    void clearSelection(View v);

    String exportString(View v);

    boolean isSelection(View v);

    void setInitialWidth(View v, float initialWidth);

    String exportImageFile(View v, File imageDir, String imageName);

    /**
     * EngineImplProxy calls this on the implementation just before each pasteBlock.
     */
    void waitForIdle(View inputView);

    void saveViews();

    void addViews(List<SdkCustomView> views);

    void deleteViews(SdkCustomView... deleteViews);

    SdkCustomView getOpenedViewById(String currentId);

    Map<String, SdkCustomView> getOpenedViewMap();

    List<SdkCustomView> getAvailableViews();

    void createPackage(Note curNote);

    List<String> openPart(List<String> partIdList);

    void releaseOpenedPart(String partId);

    void releaseOpenedPartList();

    void setContentChanged(boolean contentChanged);

    void refreshBoxSelectDisplay(View inputView, boolean isLarge);

}
