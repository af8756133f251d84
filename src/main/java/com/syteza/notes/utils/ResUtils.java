package com.syteza.notes.utils;

import com.syteza.notes.main.utils.ApplicationContext;

/**
 * The application's resources, read through the application context.
 */
public class ResUtils {

    public static int getDimensionPixelSize(int id) {
        return ApplicationContext.context.getResources().getDimensionPixelSize(id);
    }

    public static String getString(int id) {
        return ApplicationContext.context.getString(id);
    }
}
