package com.valvario;

import android.util.Log;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

/**
 * Runs the engine's tasks on its own threads; execute with a timeout waits for the result and
 * gives null when the task fails or runs over, logging the crash callback's text.
 */
public class TimedExecutor {
    private final String name;
    private final CrashCallback crashCallback;
    private final ExecutorService service;

    public TimedExecutor(String name, CrashCallback crashCallback) {
        this.name = name;
        this.crashCallback = crashCallback;
        this.service = Executors.newCachedThreadPool(r -> new Thread(r, name));
    }

    public void execute(Runnable task) {
        service.execute(task);
    }

    public <T> T execute(Callable<T> task, long timeoutMillis, CrashCallback callback) {
        Future<T> future = service.submit(task);
        try {
            return future.get(timeoutMillis, TimeUnit.MILLISECONDS);
        } catch (Exception e) {
            future.cancel(true);
            CrashCallback log = callback != null ? callback : crashCallback;
            Log.e(name, "task failed: " + (log != null ? log.getLog() : ""), e);
            return null;
        }
    }
}
