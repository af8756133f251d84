package com.calrorix.sdk.safety;

import android.util.Log;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Runs its tasks one after another on its named thread; a failure is logged and reported
 * (ErrorReporter), and goes no further.
 */
public class SafeExecutor {
    private final String name;
    private final ThreadPoolExecutor tasks;

    public SafeExecutor(String name) {
        this.name = name;
        tasks = new ThreadPoolExecutor(1, 1, 1, TimeUnit.SECONDS,
                new LinkedBlockingQueue<>(), r -> new Thread(r, name));
        tasks.allowCoreThreadTimeOut(true);
    }

    /**
     * Runs the task on its own thread and waits for it; null when it fails or runs over.
     */
    @SuppressWarnings("unchecked")
    public <T> T syncExecute(java.util.concurrent.Callable<?> task, long timeoutMillis) {
        java.util.concurrent.FutureTask<?> future = new java.util.concurrent.FutureTask<>(task);
        new Thread(future, name).start();
        try {
            return (T) future.get(timeoutMillis, TimeUnit.MILLISECONDS);
        } catch (Exception e) {
            future.cancel(true);
            Log.e(name, "task failed", e);
            return null;
        }
    }

    public void asyncExecute(Runnable task) {
        tasks.execute(() -> {
            try {
                task.run();
            } catch (Throwable t) {
                Log.e(name, "task failed", t);
                com.valvario.ErrorReporter.reportError(t);
            }
        });
    }
}
