/*
 * Wraps a task so that the thread running it first drops to Android's background priority and then
 * runs the task directly.
 */
package com.valvario;

import android.os.Process;

import com.calrorix.android.contacts.common.task.PriorityThreadPool;

public class PriorityRunnable implements Runnable {

    final PriorityThreadPool.PriorityThreadFactory priority;
    final Runnable task;

    public PriorityRunnable(
            PriorityThreadPool.PriorityThreadFactory priority, Runnable task) {
        this.priority = priority;
        this.task = task;
    }

    @Override
    public void run() {
        // The priority applies to the calling thread and stays in place after the task returns.
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
        task.run();
    }
}
