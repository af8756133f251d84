package com.valvario;

import android.content.Context;

/**
 * Where the update module keeps the context its tasks use.
 */
public class ContextModule {
    public static class ContextRegistry {
        private static Context context;

        public static void setContext(Context c) {
            context = c;
        }

        public static Context getContext() {
            return context;
        }
    }
}
