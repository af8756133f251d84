/*
 * Gives every thread it builds the same name and one shared CrashHandler, set as its
 * uncaught-exception handler.
 */
package com.valvario;

import java.util.concurrent.ThreadFactory;

public class CrashHandlingThreadFactory implements ThreadFactory {
    private Thread.UncaughtExceptionHandler handler;
    private String threadName;

    public CrashHandlingThreadFactory(String name) {
        this.threadName = name;
    }

    @Override
    public Thread newThread(Runnable runnable) {
        Thread thread = new Thread(runnable, this.threadName);
        // The handler is created on the first call and reused for every later thread.
        if (this.handler == null) {
            this.handler = new CrashHandler();
        }
        thread.setUncaughtExceptionHandler(this.handler);
        return thread;
    }
}
