/*
 * Gives the engine's image export a fresh ARGB bitmap wrapped in a DoodleCanvas, then writes that
 * bitmap as PNG to a path and frees it. prepareImage has to come before saveImage, and each
 * saveImage uses up the bitmap, so every export needs its own prepareImage. The typeface map and
 * image loader are read when prepareImage builds the canvas, so they must be set before it.
 */
package com.lenovo.api.stylusdraw.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Typeface;

import com.lenovo.api.stylusdraw.ImageLoader;
import com.lenovo.api.stylusdraw.canvas.DoodleCanvas;
import com.evtatec.iink.ICanvas;
import com.evtatec.iink.IImagePainter;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Map;

/**
 * The image an export draws into: a transparent bitmap, saved as PNG.
 */
public class ImagePainter implements IImagePainter {

    private ImageLoader imageLoader;
    private Map<String, Typeface> typefaceMap;
    private Bitmap bitmap;

    public void setImageLoader(ImageLoader imageLoader) {
        this.imageLoader = imageLoader;
    }

    public void setTypefaceMap(Map<String, Typeface> typefaceMap) {
        this.typefaceMap = typefaceMap;
    }

    @Override
    public ICanvas prepareImage(int width, int height, float dpi) {
        bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // The canvas gets the typeface map and image loader references held right now, so a setter
        // called after this does not reach a canvas already handed out.
        return new DoodleCanvas(new Canvas(bitmap), typefaceMap, imageLoader, null, dpi, dpi, false);
    }

    @Override
    public void saveImage(String path) throws IOException {
        try (OutputStream out = new FileOutputStream(path)) {
            // compress reports failure by returning false, and that is turned into an IOException
            // so the caller learns the file was not written.
            if (!bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)) {
                throw new IOException("PNG not written: " + path);
            }
        } finally {
            // Runs whether writing succeeded or failed, so the bitmap's memory is freed and each
            // prepared bitmap is written at most once.
            bitmap.recycle();
            bitmap = null;
        }
    }
}
