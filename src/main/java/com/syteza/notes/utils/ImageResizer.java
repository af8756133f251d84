package com.syteza.notes.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import java.io.FileDescriptor;

/**
 * Decodes images at the size they are shown and scales them to a width.
 */
public class ImageResizer {

    /**
     * Only the bounds of the file (outWidth, outHeight, outMimeType) are read.
     */
    public static BitmapFactory.Options decodeImageOptions(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        return options;
    }

    /**
     * Decodes with the largest power-of-two sample size that still leaves the image at least
     * reqWidth x reqHeight.
     */
    public static Bitmap decodeBitmapFromFileDescriptor(FileDescriptor fd, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFileDescriptor(fd, null, options);
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFileDescriptor(fd, null, options);
    }

    /**
     * Decodes the file and scales it to reqWidth when it is wider. A graffiti image keeps its alpha;
     * a photo is decoded without it.
     */
    public static Bitmap decodeBitmapFromFileDescriptorForWidth(String path, FileDescriptor fd,
                                                                int reqWidth, int reqHeight, boolean isGraffiti) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFileDescriptor(fd, null, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            Logger.w("decodeBitmapFromFileDescriptorForWidth :: no image at " + path);
            return null;
        }
        int reqH = reqWidth > 0 ? options.outHeight * reqWidth / options.outWidth : reqHeight;
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqH);
        options.inJustDecodeBounds = false;
        options.inPreferredConfig = isGraffiti ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565;
        Bitmap bitmap = BitmapFactory.decodeFileDescriptor(fd, null, options);
        if (bitmap != null && reqWidth > 0 && bitmap.getWidth() > reqWidth) {
            return zoomImageByWidth(bitmap, reqWidth, 0);
        }
        return bitmap;
    }

    /**
     * Rotates the bitmap by degree, then scales it to the width keeping its aspect.
     */
    public static Bitmap zoomImageByWidth(Bitmap bitmap, int width, int degree) {
        if (bitmap == null || width <= 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        if (degree != 0) {
            matrix.postRotate(degree);
        }
        boolean swap = degree % 180 != 0;
        int srcWidth = swap ? bitmap.getHeight() : bitmap.getWidth();
        float scale = (float) width / srcWidth;
        matrix.postScale(scale, scale);
        Bitmap result = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        if (result != bitmap) {
            bitmap.recycle();
        }
        return result;
    }

    private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int inSampleSize = 1;
        if (reqWidth <= 0 || reqHeight <= 0) {
            return inSampleSize;
        }
        int halfHeight = options.outHeight / 2;
        int halfWidth = options.outWidth / 2;
        while (halfHeight / inSampleSize >= reqHeight && halfWidth / inSampleSize >= reqWidth) {
            inSampleSize *= 2;
        }
        return inSampleSize;
    }
}
