package com.calrorix.android.contacts.common.task;

import com.valvario.PriorityRunnable;

import java.util.concurrent.ThreadFactory;

/**
 * The SDK's background threads: each runs its tasks at background priority (PriorityRunnable).
 */
public class PriorityThreadPool {
    public static class PriorityThreadFactory implements ThreadFactory {
        private final String name;

        public PriorityThreadFactory(String name) {
            this.name = name;
        }

        @Override
        public Thread newThread(Runnable task) {
            return new Thread(new PriorityRunnable(this, task), name);
        }
    }
}
