package com.valvario;

import android.util.Log;

import java.util.concurrent.ThreadFactory;

public class ThreadPoolFactory implements ThreadFactory {

    private static final String TAG = "vo";
    @Override
    public Thread newThread(Runnable runnable) {
        Thread thread = new Thread(runnable);
        thread.setUncaughtExceptionHandler(new UncaughtHandler());
        return thread;
    }

    static class UncaughtHandler implements Thread.UncaughtExceptionHandler {
        private UncaughtHandler() {}

        @Override
        public void uncaughtException(Thread thread, Throwable throwable) {
            Log.e(TAG, "caught: " + throwable);
            throwable.printStackTrace();
        }
    }
}
