/*
 * Wraps an ink Editor bound to the drawing view of a DoodleInputView and exposes pen, highlighter,
 * eraser and lasso tools, undo and redo, selection actions, package handling and export through
 * the IDoodle interfaces. The constructor opens the Editor, hands it to the StrokeView and builds
 * one IEditorListener, which openPart attaches. That listener keeps the selectedBlock and
 * activeBlock handles current and calls boxCalledBack, which tells the MenuItemListener when to
 * show or hide the selection menu. Content handles taken from the Editor are closed after use, and
 * onDestroyEditor closes the tracked blocks, the part and its package, then the renderer and the
 * Editor itself.
 */
package com.lenovo.api.stylusdraw;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.lenovo.api.stylusdraw.core.IDoodleConfiguration;
import com.lenovo.api.stylusdraw.core.IDoodleEditor;
import com.lenovo.api.stylusdraw.core.IDoodleFile;
import com.lenovo.api.stylusdraw.core.IDoodlePaint;
import com.lenovo.api.stylusdraw.core.IDoodleType;
import com.lenovo.api.stylusdraw.data.DataProcessHelp;
import com.lenovo.api.stylusdraw.data.DoodleUEAnalyze;
import com.lenovo.api.stylusdraw.data.JiixBoxDef;
import com.lenovo.api.stylusdraw.data.JiixRawContent;
import com.lenovo.api.stylusdraw.data.JiixRawContentString;
import com.lenovo.api.stylusdraw.data.MenuAction;
import com.lenovo.api.stylusdraw.data.MenuItemListener;
import com.lenovo.api.stylusdraw.font.FontUtils;
import com.lenovo.api.stylusdraw.proxy.DoodleProxy;
import com.lenovo.api.stylusdraw.proxy.EditorBinding;
import com.lenovo.api.stylusdraw.utils.ImagePainter;
import com.lenovo.api.stylusdraw.utils.PenSoundUtils;
import com.lenovo.api.stylusdraw.view.EditorView;
import com.lenovo.api.stylusdraw.view.StrokeView;
import com.evtatec.iink.Configuration;
import com.evtatec.iink.ContentBlock;
import com.evtatec.iink.ContentPackage;
import com.evtatec.iink.ContentPart;
import com.evtatec.iink.ContentSelection;
import com.evtatec.iink.ConversionState;
import com.evtatec.iink.Editor;
import com.evtatec.iink.EditorError;
import com.evtatec.iink.Engine;
import com.evtatec.iink.IEditorListener;
import com.evtatec.iink.MimeType;
import com.evtatec.iink.PointerTool;
import com.evtatec.iink.PointerType;
import com.evtatec.iink.Renderer;
import com.evtatec.iink.graphics.Rectangle;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class DoodleEditor implements IDoodleType, IDoodlePaint, IDoodleConfiguration, IDoodleEditor, IDoodleFile {

    /**
     * Host view that supplies the drawing and stroke child views, the Context used for resources
     * and intents, and the layout params changed by initViewSize.
     */
    private final DoodleInputView mDoodleView;
    /**
     * Opened once in the constructor; onDestroyEditor closes it and sets it to null, so the other
     * methods must not be called after that.
     */
    private Editor mEditor;
    private DoodleProxy doodleProxy;

    private EditorView drawingEditorView;

    private final StrokeView strokeView;

    private int inputMode;
    /**
     * A single listener instance. openPart removes it before adding it, so repeated opens register
     * it only once.
     */
    private final IEditorListener mEditorListener;


    /**
     * Ratio of the editor's view width to DoodleConfiguration's max view width, set from the
     * posted task in partChanging.
     */
    private double scalingFactor;

    private IEditorStateListener listener;
    /**
     * Receives the menu actions and selection rectangle. While it is null, boxCalledBack reports
     * nothing.
     */
    private MenuItemListener menuItemListener;

    private String drawingPackageName = "drawing.iink";
    private String textPackageName = "package.iink";

    /**
     * Bound to the thread that builds the editor. partChanging posts its zoom work here so it runs
     * after the callback has returned.
     */
    private final Handler handler;

    /**
     * Last tool applied by setDoodleType and returned by getDoodleType. It starts as PEN and is
     * left unchanged when switching tools throws.
     */
    private PointerTool penType = PointerTool.PEN;

    /**
     * Configuration of this Editor, which the two eraser modes change; the field below is the
     * engine-wide configuration used for shape-on-hold.
     */
    private final Configuration drawingConf;
    private final Configuration configuration;

    /**
     * Gate for boxCalledBack; nothing in this class sets it to false.
     */
    private boolean isEffectiveBox = true;
    /**
     * Used by importFile to open packages; this class never closes it.
     */
    private Engine mEngine;// donot release

    /**
     * Part last given to openPart; closePackage and changePackage close it together with its
     * package.
     */
    private ContentPart mContentPart;
    private boolean isOpen;

    /**
     * Order matters here: the drawing view must be fetched before openEditor binds the Editor to
     * it, and StrokeView.setEditor and getConfiguration need that Editor. The listener is only
     * created here and is attached later by openPart.
     */
    public DoodleEditor(Engine doodleEngine, DoodleInputView doodleView) {
        mDoodleView = doodleView;
        this.mEngine = doodleEngine;
        drawingEditorView = mDoodleView.getDrawingEditorView();
        //editor
        EditorBinding editorBinding = new EditorBinding(doodleEngine);
        mEditor = editorBinding.openEditor(drawingEditorView);
        this.configuration = mEngine.getConfiguration();
        this.strokeView = mDoodleView.getStrokeView();
        strokeView.setEditor(this, mEditor);
        // Prepares the pen sound player with the host view's Context.
        PenSoundUtils.getInstance().initPlayer(doodleView.getContext());
//绘图编辑器配置
        drawingConf = mEditor.getConfiguration();
        initListenerProxy();

        isOpen = true;
        handler = new Handler();
        mEditorListener = new IEditorListener() {
            private ContentSelection selection;

            @Override
            public void partChanging(@NonNull Editor editor, @Nullable ContentPart oldPart, @Nullable ContentPart newPart) {
                // The three checks below only gate log output, so closed editors or parts are
                // never queried for ids.
                if (editor!=null &&!editor.isClosed()) {
                    Log.d("IEditorListener", "mEditorListener.hashCode()" + DoodleEditor.this.mEditorListener.hashCode() + "editor" + editor.hashCode());
                }
                if (oldPart!=null && !oldPart.isClosed()) {
                    Log.d("IEditorListener", "partChanging" + oldPart.getId());
                }
                if (newPart!=null && !newPart.isClosed()) {
                    Log.d("IEditorListener", "partChanging1" + newPart.getId());
                }
                // A max width of zero means none is configured, and then no zoom is applied.
                float viewWidth = DoodleConfiguration.getViewMaxWidth();
                if (viewWidth != 0) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // The posted task checks again that the editor is open and has a part,
                            // because it runs later than the callback.
                            if (editor!=null && !editor.isClosed() &&editor.getPart() != null) {
                                {
                                    // Example: an editor view width of 800 against a max width of
                                    // 1600 gives v = 0.5, so the renderer scale is reset to 1 and
                                    // then zoomed by 0.5. A ratio of zero or less stops here.
                                    float v = editor.getViewWidth() / viewWidth;
                                    if (v <= 0) {
                                        return;
                                    }
                                    setScalingFactor(v);
                                    Renderer renderer = editor.getRenderer();
                                    if (!renderer.isClosed() && renderer != null) {
                                        // The scale is reset to 1 first, so the zoom starts from a
                                        // known scale rather than from whatever scale was set
                                        // before.
                                        renderer.setViewScale(1);
                                        renderer.zoom(v);
                                        Log.d("IEditorListener", "zoom" + v);

                                    }
                                }
                            }
                        }
                    });
                }

            }

            // The cached selection and active block belong to the previous part, so both are
            // closed and cleared once the part has switched.
            @Override
            public void partChanged(@NonNull Editor editor) {
                Log.d("IEditorListener", "partChanged");
                if (listener != null) {
                    listener.partChanged();
                }
                if (selectedBlock != null) {
                    selectedBlock.close();
                    selectedBlock = null;
                }

                if (activeBlock != null) {
                    activeBlock.close();
                    activeBlock = null;
                }
            }

            @Override
            public void contentChanged(@NonNull Editor editor, @NonNull String[] blockIds) {
                Log.d("IEditorListenerSelectionChanged", "contentChanged");
                if (listener != null) {
                    listener.contentChanged();
                }
                if (editor.hasSelection()) {
                    Log.d("hasSelection", "hasSelection");
                } else {
                    Log.d("hasSelection", "noSelection");
                }
                boxCalledBack(true);

                if (activeBlock != null && !activeBlock.isValid()) {
                    String activeId = activeBlock.getId();
                    activeBlock.close();
                    // The old handle is closed first and its id is kept, so the block that
                    // replaces it is the same logical block.
                    activeBlock = editor.getBlockById(activeId);
                }
            }

            @Override
            public void onError(@NonNull Editor editor, @NonNull String blockId, @NonNull EditorError editorError, @NonNull String message) {
                Log.d("IEditorListener", "onError" + blockId + "onError" + message);
            }

            @Override
            public void selectionChanged(@NonNull Editor editor) {
                if (editor.hasSelection()) {
                    Log.d("hasSelection", "hasSelection");
                } else {
                    Log.d("hasSelection", "noSelection");
                }
                Log.d("IEditorListenerSelectionChanged", "selectionChanged");
                if (selectedBlock != null) {
                    selectedBlock.close();
                }
                selectedBlock = null;
                selectedBlock = editor.getSelection();
                boxCalledBack(true);
            }

            @Override
            public void activeBlockChanged(@NonNull Editor editor, @NonNull String blockId) {
                Log.d("IEditorListener", "activeBlockChanged");

                if (activeBlock != null) {
                    activeBlock.close();
                }
                activeBlock = editor.getBlockById(blockId);


            }
        };
    }

    /**
     * Handles owned by this class, which the listener replaces as the editor changes. Each one is
     * closed before it is overwritten and again in onDestroyEditor.
     */
    private ContentSelection selectedBlock;
    private ContentBlock activeBlock;


    public Editor getEditor() {
        return mEditor;
    }

    public EditorView getDoodleEditorView() {
        return drawingEditorView;
    }

    /**
     * With visible true and a selection present, the listener gets five actions (copy, delete,
     * save, share, conversion) and the selection's bounds in pixels. Otherwise it gets three
     * nulls, which is the hide signal. Nothing happens without a listener, while the box is
     * disabled, or when no part is open.
     */
    public void boxCalledBack(boolean visible) {
        if (menuItemListener == null || !isEffectiveBox) {
            return;
        }
        if (mEditor.getPart() == null) {
            return;
        }

        if (mEditor.hasSelection()) {
            Log.d("hasSelection", "mEditor-----------hasSelection");
        } else {
            Log.d("hasSelection", "mEditor-----------noSelection");
        }

        if (visible && mEditor.hasSelection()) {
            Log.d("boxCalledBack", "显示对话框----------------------activeBlockChanged");
            List<MenuAction> actions = Arrays.asList(MenuAction.COPY, MenuAction.DELETE, MenuAction.SAVE, MenuAction.SHARE, MenuAction.CONVERSION);
            ContentSelection boxSelection = mEditor.getSelection();
            // DataProcessHelp converts the selection box from editor coordinates to a pixel Rect.
            // The temporary selection is closed as soon as its box has been read.
            Rect pixelRect = DataProcessHelp.getPixelRect(mEditor, boxSelection.getBox());
            boxSelection.close();
            menuItemListener.onMenuItems(actions, mEditor.getSelection(), pixelRect);

        } else {
            menuItemListener.onMenuItems(null, null, null);
        }
    }

    public void addStateListener(IEditorStateListener editorStateListener) {
        this.listener = editorStateListener;
    }

    /**
     * The part is stored even when the renderer is missing or the editor is closed, but it is only
     * shown otherwise. The views are made visible, the listener is re-attached, and then the part
     * is set before the view offset and scale are applied.
     */
    @Override
    public void openPart(ContentPart part, float offsetY) {
        mContentPart = part;
        Renderer renderer = mEditor.getRenderer();
        if (renderer != null && !mEditor.isClosed()) {
            mDoodleView.setOffsetY(offsetY);
            drawingEditorView.setVisibility(View.VISIBLE);
            strokeView.setVisibility(View.VISIBLE);
            mEditor.removeListener(mEditorListener);
            mEditor.addListener(mEditorListener);
            mEditor.setPart(mContentPart);
            // Only a vertical offset is applied; x stays at 0, and the scale is reset to 1 for the
            // new part.
            renderer.setViewOffset(0, offsetY);
            renderer.setViewScale(1);
            Log.d("IEditorListener", ".setPart(mContentPart)");
        }

    }

    /**
     * 保证完整的写手操作
     */
    @Override
    public void waitForIdle() {
        // Blocks the caller only while the editor still has pending work.
        if (!mEditor.isIdle()) {
            mEditor.waitForIdle();
        }
    }

    public void addMenuItemListener(MenuItemListener menuItemListener) {
        this.menuItemListener = menuItemListener;
    }

    public void setScalingFactor(float scalingFactor) {
        this.scalingFactor = scalingFactor;
    }

    public double getScalingFactor() {
        return scalingFactor;
    }

    private void initListenerProxy() {
        doodleProxy = new DoodleProxy(mDoodleView);
    }


    /**
     * Builds the style string from the color and width. For example, color "#000000" and width 1.5
     * give "color: #000000; " followed by the pen-width property with value 1.5. Nothing happens
     * if there is no drawing view.
     */
    @Override
    public void setPenStyle(String color, double width) {
        if (drawingEditorView == null) {
            return;
        }
        Log.d("DoodleEditor", "setPenStylecolor" + color + "width" + width);
        StringBuffer penStyle = new StringBuffer();
        String colorx = "color:" + " ";
        colorx += color + ";";
        String widthx = "-myscript-pen-width:" + " ";
        widthx += width;
        penStyle.append(colorx).append(" ").append(widthx);
        // The tool controller refuses to change a style while a pointer event sequence is in
        // progress. That failure is caught and only logged, so the new style is dropped.
        try {
            mEditor.getToolController().setToolStyle(PointerTool.PEN, penStyle.toString());
        } catch (Exception e) {
            Log.d("DoodleEditor", " a pointer event sequence is in progress, not allowed to re-configure or change tool");
        }
    }

    @Override
    public void setHighlighterStyle(String color, double width) {
        if (drawingEditorView == null) {
            return;
        }
        Log.d("DoodleEditor", "setHighlighterStylecolor" + color + "width" + width);

        StringBuffer highlighterStyle = new StringBuffer();
        String colorx = "color:" + " ";
        colorx += color + ";";
        String widthx = "-myscript-pen-width:" + " ";
        widthx += width;

        highlighterStyle.append(colorx).append(" ").append(widthx);
        try {
            mEditor.getToolController().setToolStyle(PointerTool.HIGHLIGHTER, highlighterStyle.toString());
        } catch (Exception e) {
            Log.d("DoodleEditor", " a pointer event sequence is in progress, not allowed to re-configure or change tool");
        }
    }

    @Override
    public void initViewSize(int height) {
        Log.d("DoodleEditor", "initViewSizeheight" + height);
        ViewGroup.LayoutParams layoutParams = mDoodleView.getLayoutParams();
        layoutParams.height = height;
        mDoodleView.setLayoutParams(layoutParams);
    }

    @Override
    public void deleteBlock(ContentSelection selection) {
        applyActionMenu(DoodlePaint.MenuAction.DELETE, 0, 0);
    }

    @Override
    public void pasteBlock(float x, float y) {
        applyActionMenu(DoodlePaint.MenuAction.PASTE, x, y);
    }

    /**
     * Acts on the editor's current selection, not on any selection the caller passed in. COPY and
     * DELETE return early when there is no selection; PASTE needs none. The selection is closed in
     * finally whatever the outcome.
     */
    private void applyActionMenu(DoodlePaint.MenuAction action, float x, float y) {
        ContentSelection selection = getEditor().getSelection();
        if (selection == null && action != DoodlePaint.MenuAction.PASTE) {
            return;
        }
        try {
            switch (action) {
                case COPY:
                    mEditor.copy(selection);
                    break;
                case PASTE:
                    // Pastes at the given view coordinates. The COPY and DELETE callers pass 0, 0,
                    // which those cases do not use.
                    mEditor.paste(x, y);
                    break;
                case DELETE:
                    mEditor.erase(selection);
                    break;
            }
        } catch (Exception e) {
            Log.d("DoodleEditor", action.name() + "Error" + e.getMessage());
            e.printStackTrace();
        } finally {
            if (selection != null) selection.close();
        }

    }


    @Override
    public void clearSelection() {
        Log.d("DoodleEditor", "clearSelection");
        if (mEditor.hasSelection() && mEditor.getSelection().isValid()) {
            mEditor.getSelection().close();
            mEditor.setSelection(null);
            Log.d("IEditorListenerSelectionChanged", "clear");
        }

    }

    @Override
    public boolean isSelection() {
        if (mEditor != null && mEditor.getPart() != null && mEditor.hasSelection() && mEditor.getSelection().isValid()) {
            return true;
        }
        return false;
    }


    @Override
    public void slideDoodle(float offsetY) {
        mEditor.getRenderer().setViewOffset(0, offsetY);
    }

    /**
     * Converts the selection to the first target state the editor supports for it. No conversion
     * happens when none is supported.
     */
    public void convert(ContentSelection cs) {
        ConversionState[] conversionStates = mEditor.getSupportedTargetConversionStates(cs);
        if (conversionStates == null || conversionStates.length == 0) {
            return;
        }
        mEditor.convert(cs, conversionStates[0]);
    }

    @Override
    public void copyBlock(ContentSelection mSelection) {
        Log.d("DoodleEditor", "copyBlock");
        applyActionMenu(DoodlePaint.MenuAction.COPY, 0, 0);
    }

    /**
     * 允许手指滑动笔迹
     */
    @Override
    public void onFingerScribbles(boolean isOpen) {
        Log.d("DoodleEditor", "onFingerScribblesisOpen" + isOpen);
        strokeView.setFingerScribbles(isOpen);
        if (isOpen) {
            HashMap<String, String> map = new HashMap<>();
            map.put("function", "1");
            DoodleUEAnalyze.getInstance().onAppEven("ZSL104", map);
        }
    }

    /**
     * 一笔成形：按住时将笔迹转换为图形
     */
    @Override
    public void oneStrokeForming(boolean isOpen) {
        Log.d("DoodleEditor", "oneStrokeFormingisOpen" + isOpen);
        // Set on the engine's configuration rather than on this editor's drawingConf.
        configuration.setBoolean("raw-content.convert.shape-on-hold", isOpen);
    }

    /**
     * 套索选择线颜色
     */
    @Override
    public void setLineColor(int colorId) {
        Log.d("DoodleEditor", "setLineColorcolorId" + colorId);
        // The color resource resolves to an ARGB int, is formatted as eight hex digits, and its
        // first two (alpha) digits are dropped. Then "FF" is appended as a trailing alpha.
        // Example: 0xFF3366CC gives "ff3366cc", then "3366cc", and finally "#3366ccFF".
        String hexColor = String.format("%08x", mDoodleView.getContext().getResources().getColor(colorId, null)).substring(2);
        Log.d("setLineColor", hexColor);
        StringBuilder style = new StringBuilder("#").append(hexColor).append("FF");
        // The same color is applied to both the lasso closing line and the lasso path through the
        // editor theme.
        String theme = ".selector-lasso-closing-line{color:" + style + " ;} " + ".selector-lasso { color:" + style + " ;}";
        mEditor.setTheme(theme);
    }

    @Override
    public void setInputMode(int inputMode) {
    }

    @Override
    public void changePackage() {
        Log.d("DoodleEditor", "changePackage");
        if (mContentPart != null) {
            ContentPackage contentPackage = mContentPart.getPackage();
            mContentPart.close();
            this.mContentPart = null;
            if (contentPackage != null) {
                contentPackage.close();
            }
        }
    }

    /**
     * Returns a new Pair holding both values from DataProcessHelp.getBoxBorder cast to int: first
     * the bottom and second the drawing height.
     */
    public Pair getBoxBorder() {
        drawingEditorView.getHeight();
        Pair boxBorder = DataProcessHelp.getBoxBorder(mEditor);
        int bottom = (int) boxBorder.first;
        int drawingHeight = (int) boxBorder.second;
        return new Pair(bottom, drawingHeight);
    }


    @Override
    public void setDoodlePenMode(DoodlePaint.PaintType paintType) {
    }

    @Override
    public void applyEraserMode(int size) {
        Log.d("DoodleEditor", "applyEraserModeradius" + size);
        drawingConf.setNumber("raw-content.eraser.radius", size);
        drawingConf.setBoolean("raw-content.eraser.show", true);
        drawingConf.setBoolean("raw-content.eraser.erase-precisely", true);
    }

    @Override
    public void applyEraserPreciselyMode(int size) {
        Log.d("DoodleEditor", "applyEraserPreciselyModeradius" + size);
        drawingConf.setNumber("raw-content.eraser.radius", size);
        drawingConf.setBoolean("raw-content.eraser.show", false);
        drawingConf.setBoolean("raw-content.eraser.erase-precisely", false);
    }

    @Override
    public void setDoodleType(DoodlePaint.InputType inputType) {
        Log.d("DoodleEditor", "setDoodleTypetype" + inputType);
        try {
            switch (inputType) {
                case PEN:
                    mEditor.getToolController().setToolForType(PointerType.PEN, PointerTool.PEN);
                    strokeView.setInputMode(PointerTool.PEN);
                    penType = PointerTool.PEN;
                    break;
                case HIGHLIGHTER:
                    mEditor.getToolController().setToolForType(PointerType.PEN, PointerTool.HIGHLIGHTER);
                    strokeView.setInputMode(PointerTool.HIGHLIGHTER);
                    penType = PointerTool.HIGHLIGHTER;

                    break;
                case ERASER:
                    mEditor.getToolController().setToolForType(PointerType.PEN, PointerTool.ERASER);
                    strokeView.setInputMode(PointerTool.ERASER);
                    penType = PointerTool.ERASER;

                    break;
                case LASSO:
                    mEditor.getToolController().setToolForType(PointerType.PEN, PointerTool.SELECTOR);
                    strokeView.setInputMode(PointerTool.SELECTOR);
                    penType = PointerTool.SELECTOR;
                    HashMap<String, String> map = new HashMap<>();
                    map.put("function", "1");
                    DoodleUEAnalyze.getInstance().onAppEven("ZSL104", map);
                    break;
            }
        } catch (Exception e) {
            Log.d("DoodleEditor", "setDoodleTypetype" + inputType + "ERROR" + e.getMessage());
        }
    }

    @Override
    public PointerTool getDoodleType() {
        return penType;
    }

    @Override
    public void onDestroyView() {
        Log.d("DoodleEditor", "onDestroyView");
    }

    @Override
    public void onDestroyEditor() {
        if (selectedBlock != null) {
            selectedBlock.close();
            selectedBlock = null;
        }
        if (activeBlock != null) {
            activeBlock.close();
            activeBlock = null;
        }
        mEditor.removeListener(mEditorListener);
        Log.d("DoodleEditor", "onDestroyEditor");
        closePackage();
        if (mEditor != null) {
            mEditor.setPart(null);
            mEditor.setFontMetricsProvider(null);
            mEditor.getRenderer().close();
            mEditor.close();
            mEditor = null;
        }
    }

    /**
     * 关闭打开的part，包
     */
    public void closePackage() {
        if (mContentPart != null) {
            ContentPackage contentPackage = mContentPart.getPackage();
            mContentPart.close();
            mContentPart = null;
            contentPackage.close();
            Log.d("DoodleEditor", "closePackage");
        }
    }


    @Override
    public void releaseEditor() {
        Log.d("IEditorListener", "mEditor" + mEditor.hashCode() + "mEditorListener" + mEditorListener.hashCode());
        mEditor.removeListener(mEditorListener);
        drawingEditorView.close();
    }

    /**
     * Frees the bitmaps cached by the drawing view.
     */
    public void releaseCacheBitmap() {
        drawingEditorView.releaseAllBitmap();
    }

    /**
     * 撤销
     */
    @Override
    public void undo() {
        Log.d("DoodleEditor", "undo");
        mEditor.undo();
    }

    /**
     * 恢复
     */
    @Override
    public void redo() {
        Log.d("DoodleEditor", "redo");
        mEditor.redo();
    }

    /**
     * 清空笔迹
     */
    @Override
    public void clear() {
        Log.d("DoodleEditor", "clear");
        mEditor.clear();
        DoodleUEAnalyze.getInstance().onAppEven("ZSL103", new HashMap<>());
    }

    /**
     * 当前block是否有笔迹
     */
    @Override
    public boolean isEmpty(String blockId) {
        Log.d("DoodleEditor", "isEmptyblockId" + blockId);
        ContentBlock blockById = mEditor.getBlockById(blockId);
        boolean empty = mEditor.isEmpty(blockById);
        if (blockById != null) {
            blockById.close();
        }
        return empty;
    }

    /**
     * 绘图编辑是否有笔迹
     */
    @Override
    public boolean isEmpty() {
        ContentBlock rootBlock = mEditor.getRootBlock();
        boolean empty = mEditor.isEmpty(rootBlock);
        if (rootBlock != null) {
            rootBlock.close();
        }
        return empty;
    }


    /**
     * 恢复合法性
     */
    @Override
    public boolean canRedo() {
        Log.d("DoodleEditor", "canRedo");
        return mEditor.canRedo();
    }

    /**
     * 撤销合法性
     */
    @Override
    public boolean canUndo() {
        Log.d("DoodleEditor", "canUndo");
        return mEditor.canUndo();
    }


    @Override
    public void saveFile() {
        Log.d("DoodleEditor", "saveFile");
        if (mEditor.getPart() != null) {
            try {
                mEditor.getPart().getPackage().save();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 导出选择快指定区域为图片
     */
    @Override
    public String exportSelectImage(File folder, String imgName, ContentSelection contentSelection) {
        Log.d("DoodleEditor", "exportSelectImageimgName" + imgName);
        Context context = drawingEditorView.getContext();
        if (context == null) {
            return null;
        }
        String fileType = ".png";
        fileType = imgName + fileType;
        try {
            File outputPNGFile = new File(folder, fileType);
            ImagePainter imagePainter = new ImagePainter();
            imagePainter.setImageLoader(new ImageLoader(mEditor));
            imagePainter.setTypefaceMap(FontUtils.loadFontsFromAssets(context.getAssets()));
            mEditor.export_(contentSelection, outputPNGFile.getAbsolutePath(), MimeType.PNG, imagePainter);
            return outputPNGFile.getAbsolutePath();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }


    /**
     * 绘图编辑器导入文件
     */
    @Override
    public void importFile(String file) {
        Log.d("DoodleEditor", "exportSelectImagepath" + file);

        if (file == null) {
            return;
        }

        try {
            ContentPackage modelPart = mEngine.openPackage(file);
            int currentZIndex = 0;
            ContentPart contentPartModel = modelPart.getPart(currentZIndex);
            openPart(contentPartModel, 0);
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * 分享图片地址
     */
    @Override
    public void sharePictures(Uri uri) {
        Log.d("DoodleEditor", "sharePictures");
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        mDoodleView.getContext().startActivity(intent);
    }

    /**
     * Labels of non-empty JIIX elements are joined in element order. For
     * example, elements "a" then "b" give "ab". Any exception returns an empty string.
     */
    @Override
    public String exportString() { //导出全部文本字符串
        try {
            String exportResult = mEditor.export_(mEditor.getRootBlock(), MimeType.JIIX);
            Log.d("exportString", "result" + exportResult);
            Gson gson = new Gson();
            // Gson maps the JIIX export of the root block onto JiixRawContent. Null elements and
            // empty labels are skipped when the text is joined.
            JiixRawContent jiixRawContent = gson.fromJson(exportResult, JiixRawContent.class);
            String label = "";
            for (JiixRawContent.Element element : jiixRawContent.elements) {
                if (element != null && !TextUtils.isEmpty(element.label)) {
                    label = label + element.label;
                }
            }
            Log.d("exportString", "result" + label);
            return label;

        } catch (Exception e) {
            e.printStackTrace();
            Log.d("exportString", String.valueOf(e.getMessage()));
            return "";
        }
    }

    public int getRootBlock() {
        return 0;
    }

    public ContentPart getPart() {
        return mEditor.getPart();
    }

    /**
     * The parameter is ignored; the editor's current selection is used. If its JIIX type is
     * "Text", its label is returned directly. Otherwise the root block is exported and the labels
     * of characters in Text elements whose pixel boxes overlap the selection's pixel box are
     * joined. Returns "" when there is no valid selection or the export fails.
     */
    @Override
    public String exportString(ContentSelection selection) {

        ContentSelection closeSelection = mEditor.getSelection();
        String text = "";
        if (closeSelection != null && closeSelection.isValid()) {
            try {
                //导出文本
                String jiixString = mEditor.export_(closeSelection, MimeType.JIIX);
                Gson gson = new Gson();
                JiixRawContentString postResultBean = gson.fromJson(jiixString, JiixRawContentString.class);
                if (postResultBean.type.equals("Text")) {
                    text = postResultBean.label;
                    closeSelection.close();
                } else {
                    //获取截取字符串
                    ContentBlock rootBlock = mEditor.getRootBlock();
                    String jiixAllString = mEditor.export_(rootBlock, MimeType.JIIX);
                    Log.d("jiixAllString", jiixAllString);
                    JiixRawContent jiixRawContent = new Gson().fromJson(jiixAllString, JiixRawContent.class);
                    for (JiixRawContent.Element mElement : jiixRawContent.elements) {
                        if ("Text".equals(mElement.type)) {
                            for (JiixRawContent.Chars charele : mElement.chars) {
                                JiixBoxDef.BoundingBox boundingBox = charele.boundingBox;
                                // Characters without a bounding box cannot be tested against the
                                // selection and are skipped.
                                if (boundingBox == null) {
                                    continue;
                                }
                                Rectangle itemRect = new Rectangle(boundingBox.x, boundingBox.y, boundingBox.width, boundingBox.height);
                                Rectangle mSelectedRect = closeSelection.getBox();
                                Rect pxSelectRect = DataProcessHelp.getPixelRect(mEditor, itemRect);
                                Rect pxRect = DataProcessHelp.getPixelRect(mEditor, mSelectedRect);
                                // Rect.intersect also shrinks pxRect to the overlap. This has no
                                // effect on later characters, because pxRect is rebuilt for each
                                // one. Example: with characters "a", "b" and "c", where the
                                // selection covers only "a" and "b", the result is "ab".
                                if (pxRect.intersect(pxSelectRect)) {
                                    text = text + charele.label;
                                }
                            }
                        }
                    }
                    rootBlock.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Closes the selection unless the Text branch has already closed it, so the handle
                // is released on every path, including exceptions.
                if (!closeSelection.isClosed()) {
                    closeSelection.close();
                }
            }
        }

        Log.d("EXPORT_STRING", text);
        return text;
    }
}
