package com.lenovo.api.stylusdraw.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.lenovo.api.stylusdraw.touch.InputController;
import com.evtatec.iink.Editor;
import com.evtatec.iink.IRenderTarget;
import com.evtatec.iink.PointerTool;
import com.evtatec.iink.Renderer;

import java.util.EnumSet;

/**
 * The view an engine editor draws into: its LayerView children each draw one layer of the
 * renderer, and touches that reach it go to the editor through the input controller.
 */
public class EditorView extends FrameLayout implements IRenderTarget {

    public Renderer renderer;
    private Editor editor;
    private InputController inputController;

    public EditorView(Context context) {
        super(context);
    }

    public EditorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setEditor(Editor editor) {
        this.editor = editor;
        renderer = editor.getRenderer();
        inputController = new InputController(getContext(), editor);
        setOnTouchListener(inputController);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof LayerView) {
                ((LayerView) child).setRenderer(renderer);
            }
        }
        if (getWidth() > 0 && getHeight() > 0) {
            editor.setViewSize(getWidth(), getHeight());
        }
    }

    public Editor getEditor() {
        return editor;
    }

    public Renderer getRenderer() {
        return renderer;
    }

    /** The layer that draws the part's strokes. */
    public LayerView getLayerView() {
        return layer(IRenderTarget.LayerType.MODEL);
    }

    private LayerView layer(IRenderTarget.LayerType type) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof LayerView && ((LayerView) child).getDrawnLayer() == type) {
                return (LayerView) child;
            }
        }
        return null;
    }

    public void setInputMode(PointerTool pointerTool) {
        if (inputController != null) {
            inputController.setInputMode(pointerTool);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (editor != null && !editor.isClosed()) {
            editor.setViewSize(w, h);
        }
    }

    /** The engine may call from any thread: each layer named is drawn again. */
    @Override
    public void invalidate(Renderer renderer, EnumSet<IRenderTarget.LayerType> layers) {
        for (IRenderTarget.LayerType type : layers) {
            LayerView layerView = layer(type);
            if (layerView != null) {
                layerView.update();
            }
        }
    }

    /** Lets go of the editor: the view takes no more input and draws nothing until it gets another. */
    public void close() {
        setOnTouchListener(null);
        inputController = null;
        editor = null;
        renderer = null;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof LayerView) {
                ((LayerView) child).setRenderer(null);
            }
        }
    }

    public void releaseAllBitmap() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof LayerView) {
                ((LayerView) child).releaseBitmap();
            }
        }
    }
}
