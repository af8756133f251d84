/*
 * Draws a renderer's model or capture strokes into this view. update, which may run on any thread,
 * marks the layer dirty and posts a redraw. onDraw then either draws straight through a
 * DoodleCanvas or repaints its cached bitmap only when dirty and copies it to the screen.
 * setRenderer and releaseBitmap also mark the layer dirty, so the next frame draws it again.
 */
package com.lenovo.api.stylusdraw.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;

import com.lenovo.api.stylusdraw.R;
import com.lenovo.api.stylusdraw.canvas.DoodleCanvas;
import com.lenovo.api.stylusdraw.utils.DarkModeUtils;
import com.evtatec.iink.IRenderTarget;
import com.evtatec.iink.Renderer;

/**
 * Draws one layer of a renderer (attribute layerType: MODEL or CAPTURE), straight onto the view's
 * canvas, or with useDirectCanvas off into a bitmap kept until the layer changes.
 */
public class LayerView extends View {

    public boolean useDirectCanvas = true;
    private final IRenderTarget.LayerType layerType;
    private Renderer renderer;
    private Bitmap bitmap;
    /**
     * Volatile because update can be called from engine threads while onDraw reads and clears it
     * on the UI thread.
     */
    private volatile boolean dirty = true;

    public LayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.LayerView);
        // The attribute holds an ordinal into LayerType.values(); when it is absent the layer is
        // MODEL.
        layerType = IRenderTarget.LayerType.values()[a.getInt(R.styleable.LayerView_layerType, IRenderTarget.LayerType.MODEL.ordinal())];
        a.recycle();
    }

    public IRenderTarget.LayerType getDrawnLayer() {
        return layerType;
    }

    public void setRenderer(Renderer renderer) {
        this.renderer = renderer;
        update();
    }

    public void update() {
        dirty = true;
        // postInvalidate rather than invalidate, so this works when called off the UI thread.
        postInvalidate();
    }

    public void releaseBitmap() {
        if (bitmap != null) {
            bitmap.recycle();
            bitmap = null;
        }
        // Marked dirty so that a newly made bitmap is filled before it is shown.
        dirty = true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Nothing is drawn without an open renderer or before the view has a size, since
        // createBitmap rejects a width or height of 0.
        if (renderer == null || renderer.isClosed() || getWidth() <= 0 || getHeight() <= 0) {
            return;
        }
        if (useDirectCanvas) {
            drawLayer(canvas);
            return;
        }
        // On a size change, say from 1080x1920 to 1920x1080, the old bitmap is freed and a new one
        // made; releaseBitmap has set dirty, so it is filled below.
        if (bitmap == null || bitmap.getWidth() != getWidth() || bitmap.getHeight() != getHeight()) {
            releaseBitmap();
            bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        }
        if (dirty) {
            // Cleared before drawing, so an update arriving while the layer draws marks it dirty
            // again for the next frame.
            dirty = false;
            // Erased to transparent so strokes from the last drawing do not stay behind.
            bitmap.eraseColor(0);
            drawLayer(new Canvas(bitmap));
        }
        canvas.drawBitmap(bitmap, 0, 0, null);
    }

    private void drawLayer(Canvas canvas) {
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // A new DoodleCanvas is made for each drawing with the display's dpi and the current dark
        // mode, so a dark-mode change shows on the next draw.
        DoodleCanvas doodleCanvas = new DoodleCanvas(canvas, null, null, null,
                metrics.xdpi, metrics.ydpi, DarkModeUtils.isDarkModeActive(getContext()));
        // CAPTURE draws the strokes being captured; any other layer type draws the model.
        if (layerType == IRenderTarget.LayerType.CAPTURE) {
            renderer.drawCaptureStrokes(doodleCanvas);
        } else {
            renderer.drawModel(doodleCanvas);
        }
    }
}
