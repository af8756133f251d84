/*
 * Runs tasks on one shared cached thread pool and delivers callbacks to the main thread. Callbacks
 * run inline when the caller is already on the main thread and are posted otherwise.
 */
package com.syteza.notes.main.converter.olddata;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs work on a background thread and hands results back to the main thread.
 */
public class ThreadExecutor {

    /**
     * A cached pool starts a new thread when none is idle and reuses idle ones, so a task does not
     * wait behind earlier tasks.
     */
    private static final ExecutorService sExecutor = Executors.newCachedThreadPool();
    private static final Handler sMainHandler = new Handler(Looper.getMainLooper());

    public static void execute(Runnable runnable) {
        sExecutor.execute(runnable);
    }

    public static void runOnUiThread(Runnable runnable) {
        // Running inline here keeps the callback in order with the caller's code instead of
        // deferring it to a later main-thread message.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            sMainHandler.post(runnable);
        }
    }
}
