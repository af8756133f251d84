package com.lenovo.api.stylusdraw.utils;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * Screen sizes and dp to pixel conversion.
 */
public class IUtil {

    public static final int SCENE_WIDTH = 1;
    public static final int SCENE_HEIGHT = 2;

    private final Context context;

    public IUtil(Context context) {
        this.context = context;
    }

    /** The screen's width (SCENE_WIDTH) or height (SCENE_HEIGHT) in pixels. */
    public int getScene(int scene) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return scene == SCENE_WIDTH ? metrics.widthPixels : metrics.heightPixels;
    }

    public static int dip2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
