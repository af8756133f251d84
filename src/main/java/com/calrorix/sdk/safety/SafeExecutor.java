package com.calrorix.sdk.safety;

import android.util.Log;

/**
 * Runs a task on a new named thread; a failure is logged and goes no further.
 */
public class SafeExecutor {
    private final String name;

    public SafeExecutor(String name) {
        this.name = name;
    }

    public void asyncExecute(Runnable task) {
        new Thread(() -> {
            try {
                task.run();
            } catch (Throwable t) {
                Log.e(name, "task failed", t);
            }
        }, name).start();
    }
}
