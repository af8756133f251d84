package com.syteza.notes.main.utils;

import android.content.Context;

/**
 * The application context, set once when the app starts (MainApplication.onCreate).
 */
public class ApplicationContext {
    public static Context context;

    public static Context getContext() {
        return context;
    }
}
