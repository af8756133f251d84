package com.syteza.notes.utils;

import android.graphics.Bitmap;
import android.graphics.Matrix;

/**
 * Bitmap helpers.
 */
public class BitmapUtils {

    /**
     * Scales the bitmap to cover width x height and cuts that size out of it; the offsets (0 to 1)
     * move the cut from the centre towards the right and the bottom edge.
     */
    public static Bitmap crop(Bitmap bitmap, int width, int height, float offsetX, float offsetY) {
        if (bitmap == null || width <= 0 || height <= 0) {
            return bitmap;
        }
        float scale = Math.max((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight());
        Matrix matrix = new Matrix();
        matrix.setScale(scale, scale);
        int srcW = Math.min(bitmap.getWidth(), Math.round(width / scale));
        int srcH = Math.min(bitmap.getHeight(), Math.round(height / scale));
        int x = (int) ((bitmap.getWidth() - srcW) / 2f * (1 + offsetX));
        int y = (int) ((bitmap.getHeight() - srcH) / 2f * (1 + offsetY));
        x = Math.max(0, Math.min(x, bitmap.getWidth() - srcW));
        y = Math.max(0, Math.min(y, bitmap.getHeight() - srcH));
        return Bitmap.createBitmap(bitmap, x, y, srcW, srcH, matrix, true);
    }
}
