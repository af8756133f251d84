package com.valvario;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * A named background thread for the update module's tasks, now or after a delay.
 */
public class TaskExecutor2 {
    private final ScheduledExecutorService service;

    public TaskExecutor2(String name) {
        service = Executors.newSingleThreadScheduledExecutor(r -> new Thread(r, name));
    }

    public void asyncExecute(Runnable task) {
        service.execute(task);
    }

    public void executeDelayed(Runnable task, int delayMillis) {
        service.schedule(task, delayMillis, TimeUnit.MILLISECONDS);
    }
}
