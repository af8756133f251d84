/*
 * Wraps a Context and returns its application context, falling back to the wrapped context when
 * that is null; a null wrapped context gives null.
 */
package com.valvario;

import android.content.Context;

public class ContextHolder {

    private final Context context;

    public ContextHolder(Context context) {
        this.context = context;
    }

    public Context getAppContext() {
        if (context != null) {
            Context appContext = context.getApplicationContext();
            if (appContext == null) {
                appContext = context;
            }
            return appContext;
        }
        return null;
    }
}
