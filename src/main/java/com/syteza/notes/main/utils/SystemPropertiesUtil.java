/*
 * Reads the status bar height in pixels from the platform's dimension resource.
 */
package com.syteza.notes.main.utils;

import android.content.Context;

/**
 * Sizes the system gives the app.
 */
public class SystemPropertiesUtil {

    public static int getStatusBarHeight(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        // An unknown resource name yields id 0, which returns 0.
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }
}
