package com.valvario;

import com.calrorix.android.contacts.common.task.PriorityThreadPool;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * A named background thread (at background priority) for the update module's tasks, now or after a delay.
 */
public class BackgroundTaskExecutor {
    private final ScheduledExecutorService service;

    public BackgroundTaskExecutor(String name) {
        service = Executors.newSingleThreadScheduledExecutor(new PriorityThreadPool.PriorityThreadFactory(name));
    }

    public void asyncExecute(Runnable task) {
        service.execute(task);
    }

    public void executeDelayed(Runnable task, int delayMillis) {
        service.schedule(task, delayMillis, TimeUnit.MILLISECONDS);
    }
}
