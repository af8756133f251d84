package com.calrorix.android.contacts.common;

import android.content.Context;

/**
 * Holds the application context the SDK's parts share.
 */
public class ComManager {
    public static Context appContext;

    public static void init(Context context) {
        if (context != null) {
            appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        }
    }
}
