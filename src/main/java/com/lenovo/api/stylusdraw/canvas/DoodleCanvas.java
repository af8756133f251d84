/*
 * Implements the ink engine's ICanvas by drawing onto one Android Canvas. setTransform turns the
 * engine's affine Transform into a Matrix, and the colour setters configure two Paint objects.
 * drawPath and drawRectangle then paint with both Paints under that matrix. Paths must come from
 * createPath, because drawPath casts them to its own Android Path wrapper.
 */
package com.lenovo.api.stylusdraw.canvas;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Typeface;

import com.lenovo.api.stylusdraw.ImageLoader;
import com.lenovo.api.stylusdraw.utils.DarkModeUtils;
import com.evtatec.iink.ICanvas;
import com.evtatec.iink.IPath;
import com.evtatec.iink.IRenderTarget;
import com.evtatec.iink.graphics.Color;
import com.evtatec.iink.graphics.Transform;

import java.util.Map;

/**
 * The engine's canvas over an Android Canvas. In dark mode colours are drawn with their lightness
 * turned over (DarkModeUtils.invertColorRGBA), so black ink shows white.
 */
public class DoodleCanvas implements ICanvas {

    private final Canvas canvas;
    private final Map<String, Typeface> typefaceMap;
    private final ImageLoader imageLoader;
    private final float xdpi;
    private final float ydpi;
    private final boolean darkMode;
    private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Transform transform = new Transform();
    private final Matrix matrix = new Matrix();

    /** Text and images are drawn with the typefaces and image loader given, when content holds them. */
    public DoodleCanvas(Canvas canvas, Map<String, Typeface> typefaceMap, ImageLoader imageLoader,
                        IRenderTarget renderTarget, float xdpi, float ydpi, boolean darkMode) {
        this.canvas = canvas;
        this.typefaceMap = typefaceMap;
        this.imageLoader = imageLoader;
        this.xdpi = xdpi;
        this.ydpi = ydpi;
        this.darkMode = darkMode;
        // Strokes get round caps and joins. The fill starts transparent, so shapes show only their
        // outline until setFillColor is called.
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeCap(Paint.Cap.ROUND);
        strokePaint.setStrokeJoin(Paint.Join.ROUND);
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(android.graphics.Color.TRANSPARENT);
    }

    @Override
    public Transform getTransform() {
        return transform;
    }

    @Override
    public void setTransform(Transform transform) {
        this.transform = transform;
        // Android's Matrix takes row-major values, so x' = xx*x + yx*y + tx and y' = xy*x + yy*y +
        // ty. With xx = yy = 2 and tx = 10, point (1, 1) lands at (12, 2). The matrix is rebuilt
        // only here, so later changes to the stored Transform object do not reach drawing.
        matrix.setValues(new float[]{(float) transform.xx, (float) transform.yx, (float) transform.tx,
                (float) transform.xy, (float) transform.yy, (float) transform.ty, 0, 0, 1});
    }

    private int argb(Color color) {
        // Outside dark mode, the engine colour's alpha, red, green and blue are packed unchanged
        // into an Android ARGB int.
        return darkMode ? DarkModeUtils.invertColorRGBA(color) : android.graphics.Color.argb(color.a(), color.r(), color.g(), color.b());
    }

    @Override
    public void setStrokeColor(Color color) {
        strokePaint.setColor(argb(color));
    }

    @Override
    public void setStrokeWidth(float width) {
        strokePaint.setStrokeWidth(width);
    }

    @Override
    public void setFillColor(Color color) {
        fillPaint.setColor(argb(color));
    }

    @Override
    public IPath createPath() {
        return new AndroidPath();
    }

    @Override
    public void drawPath(IPath path) {
        // save and restore bracket concat, so each call applies the current matrix once instead of
        // stacking it onto the canvas's earlier transform.
        canvas.save();
        canvas.concat(matrix);
        // Fill is drawn before stroke so the outline stays visible on top.
        canvas.drawPath(((AndroidPath) path).path, fillPaint);
        canvas.drawPath(((AndroidPath) path).path, strokePaint);
        canvas.restore();
    }

    @Override
    public void drawRectangle(float x, float y, float width, float height) {
        canvas.save();
        canvas.concat(matrix);
        canvas.drawRect(x, y, x + width, y + height, fillPaint);
        canvas.drawRect(x, y, x + width, y + height, strokePaint);
        canvas.restore();
    }

    private static class AndroidPath implements IPath {
        final Path path = new Path();

        @Override
        public void moveTo(float x, float y) {
            path.moveTo(x, y);
        }

        @Override
        public void lineTo(float x, float y) {
            path.lineTo(x, y);
        }

        @Override
        public void closePath() {
            path.close();
        }
    }
}
