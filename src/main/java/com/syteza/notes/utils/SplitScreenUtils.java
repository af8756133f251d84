/*
 * Tells whether an activity is the primary or secondary split-screen pane by matching text in its
 * configuration's string form.
 */
package com.syteza.notes.utils;

import android.app.Activity;

public class SplitScreenUtils {
    public static final int SPLIT_SCREEN_ORDER_NULL = 0;
    public static final int SPLIT_SCREEN_ORDER_PRIMARY = 1;
    public static final int SPLIT_SCREEN_ORDER_SECONDARY = 2;

    private SplitScreenUtils() {}

    public static  int getSplitScreenOrder(Activity activity) {
        // Relies on the windowing mode appearing in Configuration.toString(); any other text
        // yields SPLIT_SCREEN_ORDER_NULL.
        String resConfig = activity.getResources().getConfiguration().toString();
        Logger.d("getSplitScreenNumber:: " + resConfig);
        if (resConfig.contains("mWindowingMode=split-screen-primary")) {
            return SPLIT_SCREEN_ORDER_PRIMARY;
        } else if (resConfig.contains("mWindowingMode=split-screen-secondary")) {
            return SPLIT_SCREEN_ORDER_SECONDARY;
        }
        return SPLIT_SCREEN_ORDER_NULL;
    }
}
