package com.syteza.notes.utils;

import com.syteza.notes.main.utils.ApplicationContext;

/**
 * Reads the app's resources through the application context.
 */
public class ResUtils {

    public static int getDimensionPixelSize(int id) {
        return ApplicationContext.context.getResources().getDimensionPixelSize(id);
    }

    public static String getString(int id) {
        return ApplicationContext.context.getString(id);
    }
}
