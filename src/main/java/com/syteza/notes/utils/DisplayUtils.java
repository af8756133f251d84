/*
 * Converts dp to pixels, builds a drawable scaled from an image resource, and tests the window
 * size against the real display to detect a full-screen state. png2Drawable and isFullScreen both
 * size things through dp2px.
 */
package com.syteza.notes.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

public class DisplayUtils {
    private DisplayUtils() {

    }

    /**
     * Converts a dp value to pixels using the display density.
     */
    public static int dp2px(Context context, float dpValue) {
        // Example: density 1.5 and 3dp gives 4.5 + 0.5 = 5.0, so 5px.
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }


    /**
     * Returns null when the context is null, the resource does not decode, or the copy fails;
     * otherwise the drawable is always width-dp square.
     */
    public static Drawable png2Drawable(Context context, int resId, float width) {
        if (context == null) {
            Logger.e(" context is null.");
            return null;
        }
        Bitmap bm = BitmapFactory.decodeResource(context.getResources(), resId);
        if (bm == null) {
            Logger.e(" decode bitmap is null.");
            return null;
        }
        // Works on a mutable ARGB_8888 copy and uses it as the source for scaling.
        Bitmap temp = bm.copy(Bitmap.Config.ARGB_8888, true);
        if (temp == null) {
            Logger.e(" temp copy bitmap is null.");
            return null;
        }

        int oldWidth = temp.getWidth();
        int oldHeight = temp.getHeight();
        float newWidth = dp2px(context, width);

        Matrix matrix = new Matrix();
        // The x and y factors both target newWidth, so the aspect ratio is not kept. Example: a
        // 100x50 image with width 24dp at density 2 targets 48px, giving factors 0.48 and 0.96 and
        // a 48x48 result.
        matrix.postScale(newWidth / oldWidth, newWidth / oldHeight);
        Bitmap newBm = Bitmap.createBitmap(temp, 0, 0, oldWidth, oldHeight, matrix, true);

        Drawable drawable = new BitmapDrawable(newBm);

        // Both source bitmaps are recycled only after the scaled copy has been made from them.
        bm.recycle();
        temp.recycle();
        return drawable;
    }

    public static boolean isFullScreen(Activity activity) {
        try {
            // Configuration screen sizes are in dp and are converted to pixels before they are
            // compared with the real display metrics.
            int screenHeight = activity.getResources().getConfiguration().screenHeightDp;
            int screenWidth = activity.getResources().getConfiguration().screenWidthDp;
            int dpScreentHeight = dp2px(activity, screenHeight);
            int dpScreentWidth = dp2px(activity, screenWidth);
            WindowManager manager = activity.getWindowManager();
            if (manager != null) {
                Display display = manager.getDefaultDisplay();
                if (display != null) {
                    DisplayMetrics dm = new DisplayMetrics();
                    display.getRealMetrics(dm);
                    int pxwidth = dm.widthPixels - dpScreentWidth;
                    int pxheight = dm.heightPixels - dpScreentHeight;
                    // Full screen means the width matches exactly and the real height exceeds the
                    // configured height by exactly dp2px(48); any other difference, or any
                    // exception, returns false.
                    if (pxwidth == 0 && pxheight == dp2px(activity, 48)) {
                        return true;
                    }
                    return false;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
}
