/*
 * Provides one shared set of three executors: a single background thread for disk work, an
 * unbounded cached thread pool, and one that hands tasks to the Android main thread. The holder
 * class builds the instance the first time getInstance is called, and callers choose an executor
 * by the kind of work.
 */
package com.lenovo.speech.util;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class AppExecutors {
    private final Executor diskIO;
    private final Executor cached;
    private final Executor mainThread;

    /**
     * Package-private, so code in this package can pass in other executors; getInstance always
     * returns the instance built with the defaults.
     */
    AppExecutors(Executor diskIO, Executor cached,Executor mainThread) {
        this.diskIO = diskIO;
        this.cached = cached;
        this.mainThread = mainThread;
    }

    private AppExecutors() {
        this(new DiskIOThreadExecutor(), Executors.newCachedThreadPool(),new MainThreadExecutor());
    }

    public Executor diskIO() {
        return diskIO;
    }
    public Executor cached() {
        return cached;
    }

    public Executor mainThread() {
        return mainThread;
    }

    private static class InstanceHolder {
        /**
         * The JVM initializes the holder class once and thread-safely on first access, so the
         * singleton is created lazily without explicit locking.
         */
        static AppExecutors sInstance = new AppExecutors();
    }

    public static AppExecutors getInstance() {
        return InstanceHolder.sInstance;
    }

    private static class MainThreadExecutor implements Executor {
        //使用Handler，将任务切换到主线程
        private Handler mainThreadHandler = new Handler(Looper.getMainLooper());

        @Override
        public void execute(Runnable command) {
            // post queues the task on the main looper, so it runs later rather than inline, even
            // when execute is called from the main thread.
            mainThreadHandler.post(command);
        }
    }

    public static class DiskIOThreadExecutor implements Executor {
        private final Executor mDiskIO;

        public DiskIOThreadExecutor() {
            // A single thread means disk tasks run one at a time, in the order they were
            // submitted.
            mDiskIO = Executors.newSingleThreadExecutor();
        }

        @Override
        public void execute(Runnable command) {
            mDiskIO.execute(command);
        }
    }
}
